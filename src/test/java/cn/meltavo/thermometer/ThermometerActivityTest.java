package cn.meltavo.thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import cn.meltavo.thermometer.service.PollingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ThermometerActivityTest {

	@Test
	public void startShowsThermometerNotConnectedAndSchedulesPolling() throws Exception {
		ThermometerActivity activity = AppHarness.startMain(null).get();

		assertNotNull(activity.findViewById(R.id.idThermometerViewer));
		assertEquals("设备未连接", ((TextView) activity.findViewById(R.id.idTextHint)).getText().toString());

		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(30 * 1000L, alarm.getIntervalMs());
		assertEquals(PollingService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
