/*
 * Robolectric tests of how the main page finds, connects to and reads the thermometer. Each starts
 * the page through AppHarness and acts out the device side with Robolectric's Bluetooth shadows.
 * Each then checks the page's texts, panels, stored values and scan state. Time-driven behaviour
 * such as scan timeouts and reconnect retries is reached with idleFor on the main looper. One test
 * swaps in OneWriteAtATimeGatt as the GATT shadow to refuse overlapping descriptor writes.
 */
package cn.meltavo.thermometer;

import static cn.meltavo.thermometer.AppHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.meltavo.thermometer.service.PollingService;
import cn.meltavo.wall.local.ShareDataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	/**
	 * Builds the row at this position afresh from the adapter and reads its device label.
	 */
	private static String rowName(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.idDevice)).getText().toString();
	}

	@Test
	public void scanListsOnlyDoctorDevicesWithAnId() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		clickDeviceButton(activity);
		// Pressing the device button with nothing connected starts a search and shows the
		// searching message.
		assertEquals("正在搜索设备…", text(activity, R.id.idMsg));

		// Of these four, the "Phone" name and the record without a 0xFF structure are dropped; the
		// name match ignores case.
		advertise(thermometer("AA:BB:CC:00:02:01", "@Doctor"), scanRecord("16038000"));
		advertise(thermometer("AA:BB:CC:00:02:02", "Phone"), scanRecord("20000001"));
		advertise(thermometer("AA:BB:CC:00:02:03", "@Doctor"), new byte[] {2, 0x01, 0x06});
		advertise(thermometer("AA:BB:CC:00:02:04", "@doctor"), scanRecord("20000002"));

		ListView list = deviceList(activity);
		// Two rows, in advertising order.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("@Doctor 17038000", rowName(list, 0));
		assertEquals("@doctor 20000002", rowName(list, 1));
	}

	@Test
	public void scanFindingNothingOpensCodeEntry() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		clickDeviceButton(activity);
		// No advertisement arrives; after 20 s the search has ended and the code-entry panel
		// replaces the list.
		idleFor(Duration.ofSeconds(20));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.idUnConnectPanel).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.idDevicesListPanel).getVisibility());
	}

	@Test
	public void bluetoothOffIsAskedToBeEnabledThenScans() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		shadowOf(bluetoothAdapter()).setEnabled(false);
		clickDeviceButton(activity);
		// With the adapter off, the press asks the system to enable Bluetooth instead of scanning.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

		shadowOf(bluetoothAdapter()).setEnabled(true);
		// The approval comes back through onActivityResult, after which a scan must be running.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		idle();
		assertNotNull(shadowOf(bluetoothAdapter()).getSingleLeScanCallback());
	}

	@Test
	public void tappedDeviceConnectsAndBecomesOwnCode() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothDevice device = thermometer("AA:BB:CC:00:03:01", "@Doctor");
		connect(activity, device, "20000301");

		ShareDataLocal local = ShareDataLocal.getInstance(RuntimeEnvironment.getApplication());
		// The connected MAC is kept for automatic reconnection, and the advertised id becomes the
		// user's own share code.
		assertEquals("AA:BB:CC:00:03:01", local.getStringValue("is_need_auto_connect_last_ble_mac", ""));
		assertEquals("20000301", LocalHelper.getStoredSelfEnCode(activity));
		assertEquals("设备已连接,测量中", hint(activity));
		assertEquals("设备已连接", text(activity, R.id.idTextOperatorDevice));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.idSyncDataPanel).getVisibility());
		assertEquals("我的分享码：20000301", text(activity, R.id.idTextDisplayEnCode));
	}

	@Test
	public void deviceWithoutTemperatureEndsNotConnected() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		connect(activity, thermometer("AA:BB:CC:00:03:03", "@Doctor"), "20000303");
		// A first device is connected and then disconnected before the device under test is tried.
		activity.findViewById(R.id.idBtnDisconnect).performClick();
		idle();

		BluetoothDevice device = thermometer("AA:BB:CC:00:03:02", "@Doctor");
		clickDeviceButton(activity);
		advertise(device, scanRecord("20000302"));
		tapRow(deviceList(activity), 0);
		// This device offers the health service without the Temperature Measurement
		// characteristic.
		BluetoothGatt gatt = acceptConnection(device, false);

		// The app closes the GATT and reports the device as disconnected.
		assertTrue(shadowOf(gatt).isClosed());
		assertEquals("设备已断开", hint(activity));
		assertEquals("连接设备", text(activity, R.id.idTextOperatorDevice));
	}

	@Test
	public void readingsShowInTheShownMode() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothGatt gatt = connect(activity, thermometer("AA:BB:CC:00:04:01", "@Doctor"), "20000401");

		// °C with a timestamp and a part byte.
		indicate(gatt, 0x06, 0x77, 0x01, 0x00, 0xFF, 0xEA, 0x07, 12, 17, 9, 30, 0, 2);
		// Flags 0x06 mark a timestamp and a type byte. The mantissa 0x000177 = 375 with exponent
		// -1 gives 37.5, and the seven timestamp bytes are passed over to reach the type byte.
		assertEquals("37.50C", shownReading(activity));

		indicate(gatt, reading(0x01, 1004));
		// Flag bit 0 marks °F: (100.4 − 32) × 5/9 = 38.00 °C, shown in the current °C mode.
		assertEquals("38.00C", shownReading(activity));

		// The flags claim a timestamp that the value lacks.
		indicate(gatt, reading(0x02, 390));
		// The malformed value is ignored and the last reading stays shown.
		assertEquals("38.00C", shownReading(activity));
	}

	@Test
	public void batteryLevelFollowsAReading() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothGatt gatt = connect(activity, thermometer("AA:BB:CC:00:05:01", "@Doctor"), "20000501");
		// The battery level is in place before the reading arrives; after the reading, the hint
		// includes a charge figure taken from it.
		characteristicOf(gatt, BATTERY).setValue(new byte[] {70});

		indicate(gatt, reading(0x00, 368));

		assertEquals("测量中，电量78%", hint(activity));

		BluetoothGattCharacteristic battery = characteristicOf(gatt, BATTERY);
		battery.setValue(new byte[] {90});
		// A later read result updates the figure in the hint.
		shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, battery, BluetoothGatt.GATT_SUCCESS);
		idle();
		assertEquals("测量中，电量100%", hint(activity));
	}

	@Test
	public void thermometerUpdateBroadcastShowsAsAReading() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		// The update broadcast carries a °C value as text and is shown like a device reading.
		Intent update = new Intent("thermometer_update").putExtra("thermometer", "37.6");
		RuntimeEnvironment.getApplication().sendBroadcast(update);
		idle();
		assertEquals("37.60C", shownReading(activity));
	}

	@Test
	public void userDisconnectStaysDisconnected() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothDevice device = thermometer("AA:BB:CC:00:09:01", "@Doctor");
		BluetoothGatt gatt = connect(activity, device, "20000901");
		// While a device is connected, the button opens the sync panel instead of a search.
		clickDeviceButton(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.idSyncDataPanel).getVisibility());

		activity.findViewById(R.id.idBtnDisconnect).performClick();
		// 30 s of looper time gives any reconnect timer room to fire; none may.
		idleFor(Duration.ofSeconds(30));

		assertTrue(shadowOf(gatt).isClosed());
		assertEquals("设备未连接", hint(activity));
		assertEquals("连接设备", text(activity, R.id.idTextOperatorDevice));
		// No scan is left running and no second GATT was made: a user disconnect does not
		// reconnect.
		assertTrue(shadowOf(bluetoothAdapter()).getLeScanCallbacks().isEmpty());
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
	}

	@Test
	public void unexpectedDropReconnectsToStoredDevice() throws Exception {
		ActivityController<ThermometerActivity> main = startMain(null);
		ThermometerActivity activity = main.get();
		BluetoothDevice device = thermometer("AA:BB:CC:00:10:01", "@Doctor");
		connect(activity, device, "20001001");

		// A drop the user did not ask for. After a second, a search for the stored device is
		// running, which advertise needs.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		idleFor(Duration.ofSeconds(1));
		advertise(device, scanRecord("20001001"));
		acceptConnection(device, true);

		// The advertisement alone leads to a second connectGatt with no tap, and the list panel
		// stays hidden.
		assertEquals(2, shadowOf(device).getBluetoothGatts().size());
		assertEquals(View.GONE, activity.findViewById(R.id.idDevicesListPanel).getVisibility());
		assertEquals("设备已连接", text(activity, R.id.idTextOperatorDevice));
		assertTrue(shadowOf(bluetoothAdapter()).getLeScanCallbacks().isEmpty());

		// A later drop's search is retried after the stack ends its scan, until the page goes.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		idleFor(Duration.ofSeconds(1));
		// Copied first because stopLeScan removes callbacks from the shadow's collection, which
		// must not change while it is iterated.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(bluetoothAdapter()).getLeScanCallbacks())) {
			bluetoothAdapter().stopLeScan(scan);
		}
		// The stack ending the scan stands for a search that finished without the device; within
		// 20 s a new scan is started.
		idleFor(Duration.ofSeconds(20));
		assertFalse(shadowOf(bluetoothAdapter()).getLeScanCallbacks().isEmpty());

		main.pause().stop().destroy();
		// Once the page is destroyed, no retry starts another scan.
		idleFor(Duration.ofSeconds(21));
		assertTrue(shadowOf(bluetoothAdapter()).getLeScanCallbacks().isEmpty());
	}

	/**
	 * Like the phone's stack, it takes one descriptor write at a time and answers it later.
	 */
	@Implements(BluetoothGatt.class)
	public static class OneWriteAtATimeGatt extends ShadowBluetoothGatt {
		@RealObject
		private BluetoothGatt real;
		/**
		 * Every descriptor the shadow took, in order; the test reads the list through
		 * Shadow.extract.
		 */
		private final List<BluetoothGattDescriptor> accepted = new ArrayList<BluetoothGattDescriptor>();
		/**
		 * True from an accepted write until its answer runs on the main looper.
		 */
		private boolean busy;

		@Implementation
		protected boolean writeDescriptor(final BluetoothGattDescriptor descriptor) {
			if (busy) {
				// A write while one is pending is refused, so the app must wait for
				// onDescriptorWrite before it sends the next.
				return false;
			}
			busy = true;
			accepted.add(descriptor);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					// Cleared before the callback, so the app may start its next write from within
					// onDescriptorWrite.
					busy = false;
					getGattCallback().onDescriptorWrite(real, descriptor, BluetoothGatt.GATT_SUCCESS);
				}
			});
			return true;
		}
	}

	@Test
	@Config(shadows = OneWriteAtATimeGatt.class)
	public void indicationsAndNotificationsAreEnabledOneWriteAtATime() throws Exception {
		ThermometerActivity activity = startMain(null).get();
		BluetoothGatt gatt = connect(activity, thermometer("AA:BB:CC:00:11:01", "@Doctor"), "20001101");

		List<BluetoothGattDescriptor> accepted = ((OneWriteAtATimeGatt) Shadow.extract(gatt)).accepted;
		BluetoothGattDescriptor temperature = characteristicOf(gatt, TEMPERATURE).getDescriptors().get(0);
		BluetoothGattDescriptor battery = characteristicOf(gatt, BATTERY).getDescriptors().get(0);
		// Both descriptors are accepted only if the app sends the second write after the first has
		// been answered.
		assertTrue(accepted.contains(temperature));
		assertTrue(accepted.contains(battery));
		// Temperature Measurement is indicated rather than notified, so its CCC descriptor holds
		// the indication value.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, temperature.getValue());
	}

	@Test
	public void startWithReconnectExtraSearchesForStoredDevice() throws Exception {
		ShareDataLocal.getInstance(RuntimeEnvironment.getApplication())
				.setStringValue("is_need_auto_connect_last_ble_mac", "AA:BB:CC:00:10:02");
		Bundle extras = new Bundle();
		// With this extra the page searches for the stored MAC at once, with no button press.
		extras.putBoolean("isNeedReconnect", true);
		ThermometerActivity activity = startMain(extras).get();

		BluetoothDevice device = thermometer("AA:BB:CC:00:10:02", "@Doctor");
		advertise(device, scanRecord("20001002"));
		// Exactly one connection, made without a tap, and the overlay is hidden.
		assertEquals(1, shadowOf(device).getBluetoothGatts().size());
		assertEquals(View.GONE, activity.findViewById(R.id.idOverlaper).getVisibility());
	}

	@Test
	public void pollingWithNoRecentReadingMakesMainScreenSearch() throws Exception {
		ShareDataLocal local = ShareDataLocal.getInstance(RuntimeEnvironment.getApplication());
		startMain(null);
		local.setStringValue("is_need_auto_connect_last_ble_mac", "AA:BB:CC:00:10:03");
		// The last reading is three minutes old.
		local.setLongValue(BleWorker.LAST_RECEIVE_TEMP_TIME, System.currentTimeMillis() - 3 * 60 * 1000);

		// One start of the polling service.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		// Waits up to 200 rounds of 10 ms, about 2 s, idling the main looper each round, until the
		// main page has started a scan.
		for (int i = 0; i < 200 && shadowOf(bluetoothAdapter()).getLeScanCallbacks().isEmpty(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(shadowOf(bluetoothAdapter()).getLeScanCallbacks().isEmpty());
	}
}
