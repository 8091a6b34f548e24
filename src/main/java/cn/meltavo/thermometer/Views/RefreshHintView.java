/*
 * Pull-to-refresh hint bar that starts hidden and toggles between an idle look and a refreshing
 * look. startRefresh shows the bar with a spinner and the in-progress text. stopRefresh hides the
 * bar, restores the arrow image and idle text, and on success appends the current local time as
 * HH:mm:ss to the last-refresh caption. Inflation and resource lookups happen only outside the
 * layout editor, so the fields stay null there.
 */
package cn.meltavo.thermometer.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meltavo.thermometer.R;

import java.text.SimpleDateFormat;

public class RefreshHintView extends LinearLayout {

	private ProgressBar progressBar;
	private ImageView imgHint;
	private TextView pullToRefreshHintView;
	private TextView lastRefreshTimeHintView;
	private String pullToRefreshHint;
	private String refreshIngHint;
	private String lastRefreshTimeHintFormat;
	
	public RefreshHintView(Context context) {
		this(context, null);
	}

	public RefreshHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.hint_refresh_tiwenjilu, RefreshHintView.this,
					true);
			init(context);
		}
	}

	private void init(Context context) {
		progressBar = (ProgressBar) findViewById(R.id.idWaitingProgressBar);
		imgHint = (ImageView) findViewById(R.id.idImgPulltoRefresh);
		pullToRefreshHintView = (TextView) findViewById(R.id.idRefreshHint);
		lastRefreshTimeHintView = (TextView) findViewById(R.id.idLastRefreshTime);
		
		pullToRefreshHint = getString(context, R.string.hint_to_refresh);
		refreshIngHint = getString(context, R.string.hint_refresh_ing);
		lastRefreshTimeHintFormat = getString(context, R.string.format_hint_last_refresh_time);
		
		// Until the first successful refresh, the caption is the bare format text with no time
		// appended.
		lastRefreshTimeHintView.setText(lastRefreshTimeHintFormat);
		
		setVisibility(View.GONE);
	}
	
	private String getString(Context context, int idRes) {
		return context.getResources().getString(idRes);
	}
	
	private void updateLastFreshTime(long theTime) {
		String formatTime = getFormatTime(theTime);
		// The format string is used as a prefix and concatenated, not passed to String.format. A
		// stop at 14:05:09 local time appends "14:05:09".
		lastRefreshTimeHintView.setText(lastRefreshTimeHintFormat + formatTime);
	}
	
	@SuppressLint("SimpleDateFormat")
	private static String getFormatTime(long theTime) {
		// SimpleDateFormat formats in the default time zone, so the shown time is local.
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
		return fmt.format(theTime);
	}

	public void startRefresh() {
		setVisibility(View.VISIBLE);
		imgHint.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		pullToRefreshHintView.setText(refreshIngHint);
	}
	
	public void stopRefresh(boolean isRefreshSucc)
	{
		// The bar is hidden here, so the updated time only becomes visible the next time the bar
		// is shown.
		setVisibility(View.GONE);
		imgHint.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		pullToRefreshHintView.setText(pullToRefreshHint);
		
		if (isRefreshSucc)
			updateLastFreshTime(System.currentTimeMillis());
	}
}
