/*
 * Robolectric tests for the temperature alert. Each drives the real main page through AppHarness
 * and feeds readings over the shadowed Bluetooth link. The tests check that an AlertActivity is
 * started and that its sound loops and stops. They also check how the alert threshold and the
 * °C/°F mode are set and kept. Private state such as the sound pool and the thermometer model is
 * reached by reflection with AppHarness.field.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.meltavo.thermometerParter.ThermometerModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {

	/**
	 * Both event times are now and the meta state is 0: one pointer at (x, y) in the view's own
	 * coordinates.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static AlertActivity startedAlert() {
		// Takes the next activity start recorded by the application and fails unless it targets
		// AlertActivity.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), started.getComponent().getClassName());
		// Built from that same intent, so the alert sees the extras the app sent.
		return Robolectric.buildActivity(AlertActivity.class, started).setup().get();
	}

	@Test
	public void crossingTheThresholdOpensAlertUntilStopped() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothGatt gatt = connect(activity, thermometer("AA:BB:CC:00:06:01", "@Doctor"), "20000601");
		// reading(0x00, 380) is 38.0 °C; the next reading, 39.2 °C, is the one expected to start
		// the alert.
		indicate(gatt, reading(0x00, 380));
		indicate(gatt, reading(0x00, 392));

		AlertActivity alert = startedAlert();
		SoundPool pool = (SoundPool) field(field(field(alert.findViewById(R.id.idAlertNotifyMainBox), "localSoundHeler"), "soundPlayer"), "soundPool");
		ShadowSoundPool sounds = shadowOf(pool);
		// Fires the pool's load-complete callback, to which the app's helper must answer by
		// playing; a loop of -1 asks SoundPool to repeat until stopped.
		sounds.notifyResourceLoaded(R.raw.alert, true);
		assertEquals(-1, sounds.getResourcePlaybacks(R.raw.alert).get(0).loop);

		alert.findViewById(R.id.idAlertStop).performClick();
		assertTrue(alert.isFinishing());
	}

	@Test
	public void alertSoundPlaysAgainAfterRelease() throws Exception {
		LocalSoundHelper sounds = new LocalSoundHelper();
		for (int i = 0; i < 2; i++) {
			sounds.playAlertSound(RuntimeEnvironment.getApplication());
			// Fetched anew in each round, so the second round checks whichever pool the play after
			// release uses.
			ShadowSoundPool pool = shadowOf((SoundPool) field(field(sounds, "soundPlayer"), "soundPool"));
			pool.notifyResourceLoaded(R.raw.alert, true);
			assertTrue(pool.wasResourcePlayed(R.raw.alert));
			sounds.release();
		}
	}

	@Test
	public void crossingWhileMainPageIsHiddenAlertsToo() throws Exception {
		ActivityController<ThermometerActivity> main = startMain(null);
		BluetoothGatt gatt = connect(main.get(), thermometer("AA:BB:CC:00:06:02", "@Doctor"), "20000602");
		indicate(gatt, reading(0x00, 380));
		// Pausing hides the main page before the crossing reading of 38.6 °C; the alert must still
		// be started.
		main.pause();
		indicate(gatt, reading(0x00, 386));

		startedAlert().findViewById(R.id.idAlertStop).performClick();
		// Stop also clears the activity's static alerting flag.
		assertFalse(ThermometerActivity.isOnAlerting);
	}

	@Test
	public void alertingDialogClosesOnlyByStop() {
		ThermometerActivity activity = Robolectric.buildActivity(ThermometerActivity.class).setup().get();
		AlertingDialog dialog = new AlertingDialog.Builder(activity).create();
		dialog.show();
		// Back is ignored; only the stop button dismisses the dialog.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.idAlertStop).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void draggingTheMarkerSetsTheThresholdInCelsius() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		View viewer = activity.findViewById(R.id.idThermometerViewer);
		// The marker's screen position is the centre of the thermometer's alert area, so the drag
		// starts on it.
		float markerY = ((android.graphics.RectF) ((cn.meltavo.thermometerParter.Thermometer) field(viewer, "thermometer")).getAlertArea()).centerY();

		touch(viewer, MotionEvent.ACTION_DOWN, 30, markerY);
		// Moving 20 px up raises the threshold; the hint is read mid-drag, before ACTION_UP stores
		// the value.
		touch(viewer, MotionEvent.ACTION_MOVE, 30, markerY - 20);
		String dragged = hint(activity);
		touch(viewer, MotionEvent.ACTION_UP, 30, markerY - 20);

		double stored = new LocalHelper(activity).getCeilsAlertThermometer(0);
		// The mid-drag hint shows, to two decimals, the value that is stored on release.
		assertEquals(String.format("报警温度：%.2f", stored), dragged);
		assertTrue(stored > 38.5);
		// After release the hint returns to the not-connected text.
		assertEquals("设备未连接", hint(activity));

		// The modify broadcast carries the new threshold as text in °C.
		Intent modify = new Intent("thermometer_mdf_alert").putExtra("thermometer", "37.8");
		RuntimeEnvironment.getApplication().sendBroadcast(modify);
		idle();
		assertEquals(37.8, new LocalHelper(activity).getCeilsAlertThermometer(0), 0.001);
	}

	@Test
	public void switcherConvertsAndModeIsRestoredAtNextStart() throws Exception {
		ActivityController<ThermometerActivity> main = startMain(null);
		ThermometerActivity activity = main.get();
		BluetoothGatt gatt = connect(activity, thermometer("AA:BB:CC:00:08:01", "@Doctor"), "20000801");
		indicate(gatt, reading(0x00, 375));
		View viewer = activity.findViewById(R.id.idThermometerViewer);

		// A tap at (60, 15) on the viewer switches the unit; 37.5 °C shows as 37.5 × 9/5 + 32 =
		// 99.50F.
		touch(viewer, MotionEvent.ACTION_DOWN, 60, 15);
		touch(viewer, MotionEvent.ACTION_UP, 60, 15);
		assertEquals("99.50F", shownReading(activity));

		main.pause().stop().destroy();
		ThermometerActivity next = startMain(null).get();
		// A fresh start of the page reads the mode back; the test expects getMode() to be false
		// there.
		assertFalse(((ThermometerModel) field(next.findViewById(R.id.idThermometerViewer), "thermometerModel")).getMode());
	}
}
