/*
 * Receives three custom broadcast actions. The alert action starts the app-wide alert. The update
 * and alert-modify actions each carry a temperature string, which is parsed and either passed to
 * the application as a new reading or saved through LocalHelper as the alert ceiling.
 */
package cn.meltavo.thermometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlertingBroadcast extends BroadcastReceiver {

	public static final String Action = "thermometer_alerting";
	public static final String ActionUpdate = "thermometer_update";
	public static final String ActionAlertModify = "thermometer_mdf_alert";

	public static final String Key_Thermometer = "thermometer";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if(null==action){
			return;
		}
		if (Action.equals(action)) {
			alerting(context);
		} else {
			// A missing or malformed extra ends handling here, before either action is checked. An
			// unknown action with a valid number is ignored.
			Float currentThermometer = getThermometer(intent);
			if (currentThermometer == null) {
				return;
			}
			if (ActionUpdate.equals(action)) {
				ThermometerApplication.theApp.updateThermometer(currentThermometer);
			} else if (ActionAlertModify.equals(action)) {
				new LocalHelper(ThermometerApplication.theApp).setAlertCeilsThermometer(currentThermometer.floatValue());
			}
		}
	}

	private void alerting(Context context) {
		ThermometerApplication.theApp.startAlert();
	}

	static Float getThermometer(Intent intent) {

		String thermometer = intent.getStringExtra(Key_Thermometer);
		Float f = null;
		try {
			// parseFloat throws NullPointerException for a missing extra and NumberFormatException
			// for bad text. Both are caught, so f stays null.
			f = Float.parseFloat(thermometer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
}
