/*
 * Schedules repeated starts of a service with AlarmManager and cancels them; both paths build the
 * PendingIntent the same way, so stopPollingService cancels what startPollingService set when it
 * is given the same class and action.
 */
package cn.meltavo.thermometer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts a service again and again through AlarmManager, and stops that.
 */
public class PollingUtils {

	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Long multiplication, so a large second count does not overflow int before widening.
		long intervalMillis = seconds * 1000L;
		// The first start comes one full interval from now, measured on the elapsed-time clock,
		// which does not wake the device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis,
				intervalMillis, getPendingIntent(context, cls, action));
	}

	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.cancel(getPendingIntent(context, cls, action));
	}

	private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// The same request code, component and action give a matching PendingIntent, which is what
		// lets cancel find the scheduled alarm.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
