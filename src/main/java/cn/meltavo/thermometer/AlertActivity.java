/*
 * Shows the alert layout as a full-screen activity, starts the alert box as soon as the activity
 * is created, and calls onChooseBack once the user stops the alert.
 */
package cn.meltavo.thermometer;

import android.os.Bundle;

public class AlertActivity extends CommonActivity{

	AlertNotifyBox alertBox;

	@Override
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		super.initActivityOnCreate(savedInstanceState);

		setContentView(R.layout.boart_alerting);
		setTitle("警报");
		
		alertBox = (AlertNotifyBox)findViewById(R.id.idAlertNotifyMainBox);
		alertBox.setListener(new AlertNotifyBox.OnAlertEventNotifyListener() {

			@Override
			public void onAlerting() {

			}

			@Override
			public void onStopAlert() {
				onChooseBack();
			}
			
		});
		alertBox.startAlert();

	}

	@Override
	public void finish() {
		// Resets the shared flag whenever this activity finishes, whatever path led to the finish.
		ThermometerActivity.isOnAlerting = false;
		super.finish();
	}
	
	
}
