/*
 * A view that inflates the alert layout, plays the alert sound through LocalSoundHelper while
 * alerting, and hides itself when its stop button is pressed. startAlert and stopAlert switch
 * alertMode between ALERT_NONE and ALERT_START, notify the listener and toggle visibility.
 * startAlert does nothing while an alert is already running. The time of the last alert is kept
 * both in a field and through LocalHelper. The later of the two values decides whether the minimum
 * span has passed.
 */
package cn.meltavo.thermometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class AlertNotifyBox extends RelativeLayout {

	public final static int ALERT_NONE = 0;
	public final static int ALERT_START = 1;

	public final static long ALERT_MINI_SPAN_TIME = 1000 * 60 * 5; //最小的响应间隔（5分钟）

	/**
	 * Holds ALERT_START between startAlert and stopAlert. It is the only guard against starting
	 * the sound twice.
	 */
	private int alertMode;
	private Context context;
	private LocalHelper localHelper;
	private long lastAlertTime;
	private LocalSoundHelper localSoundHeler;
	private OnAlertEventNotifyListener listener;

	public AlertNotifyBox(Context context) {
		this(context, null);
	}

	public AlertNotifyBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlertNotifyBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.alert_box, this, true);

		// In the layout editor only the inflated layout is built, so the listener, helpers and
		// context fields stay null there.
		if (isInEditMode()) {
			return;
		}

		this.context = context;

		// The stop button stamps the current time before stopping, so a press records when the
		// user last dealt with an alert.
		findViewById(R.id.idAlertStop).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						setLastAlertTime();
						stopAlert();
					}
				});

		alertMode = ALERT_NONE;
		lastAlertTime = 0;

		localHelper = new LocalHelper(context);
		localSoundHeler = new LocalSoundHelper();

		// Clears the stored time on every creation, so a new box starts with no remembered alert
		// in either place.
		resetLastAlertTime();
	}

	protected void destroy() {
		localSoundHeler.release();
		resetLastAlertTime();
	}

	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
	}

	private void resetLastAlertTime() {
		localHelper.setLastAlertTime(0);
	}

	private void setLastAlertTime() {
		lastAlertTime = System.currentTimeMillis();
		localHelper.setLastAlertTime(lastAlertTime);
	}

	private long getLastAlertTime() {
		// Takes the larger of the field and the stored value, and passes the field to LocalHelper
		// as its fallback.
		return Math.max(lastAlertTime, localHelper.getLastAlertTime(lastAlertTime));
	}

	private boolean isAlertReady() {
		long lastTime = getLastAlertTime();
		long currTime = System.currentTimeMillis();
		// Example: with a last alert at 1,000,000 ms, the alert is ready again only once the
		// current time passes 1,300,000 ms. A stored time of zero counts as never alerted.
		boolean isTimeout = (lastTime + ALERT_MINI_SPAN_TIME < currTime);
		boolean isFirstTime = (lastTime == 0);
		return isFirstTime || isTimeout;
	}

	public void startAlert() {
		if (alertMode != ALERT_START) {
			// Stamps the start time before any state changes, so the span check measures from when
			// this alert began.
			setLastAlertTime();
			
			alertMode = ALERT_START;
			setVisibility(View.VISIBLE);
			
			if (listener != null) {
				listener.onAlerting();
			}
			
			localSoundHeler.playAlertSound(context);
		}
	}

	private void stopAlert() {
		alertMode = ALERT_NONE;
		
		if (listener != null) {
			// The listener runs before the view is hidden and the sound stops. A listener that
			// finishes or dismisses its host does so while the sound is still playing.
			listener.onStopAlert();
		}
		
		setVisibility(View.GONE);
		localSoundHeler.stopAlert();
	}

	public void setListener(OnAlertEventNotifyListener listener) {
		this.listener = listener;
	}

	public interface OnAlertEventNotifyListener {
		public void onAlerting();

		public void onStopAlert();
	}
}
