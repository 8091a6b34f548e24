/*
 * Builds a non-cancelable dialog around the same alert layout that AlertActivity uses, themed with
 * NormalDialog. Stopping the alert in the embedded box clears ThermometerActivity.isOnAlerting and
 * dismisses the dialog. create only wires the box and does not start the alert itself.
 */
package cn.meltavo.thermometer;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AlertingDialog extends Dialog {

	public AlertingDialog(Context context) {
		super(context);
	}

	public AlertingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public AlertingDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final AlertingDialog dialog = new AlertingDialog(context,
					R.style.NormalDialog);
			View layout = inflater.inflate(R.layout.boart_alerting, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			AlertNotifyBox alertBox = (AlertNotifyBox) layout
					.findViewById(R.id.idAlertNotifyMainBox);
			alertBox.setListener(new AlertNotifyBox.OnAlertEventNotifyListener() {

				@Override
				public void onAlerting() {

				}

				@Override
				public void onStopAlert() {
					// The flag is cleared before dismissing, matching what AlertActivity does when
					// it finishes.
					ThermometerActivity.isOnAlerting = false;
					dialog.dismiss();
				}

			});

			dialog.setContentView(layout);
			// Not cancelable, so the back key and outside taps cannot close the dialog. Stopping
			// the alert is the exit wired here.
			dialog.setCancelable(false);
			return dialog;
		}
	}
}
