/*
 * Title bar with a back button, a title and a progress indicator, configured from the
 * page_title_bar XML attributes. The constructor inflates the layout only outside the layout
 * editor. It then reads the title and a title color, white by default, and applies them. The
 * setters ignore calls while titleTextView is unset. Back clicks go to an optional
 * OnBackKeyListener, and its return value is ignored.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.meltavo.thermometer.R;

public class PagerTitleBar extends FrameLayout {

	private OnBackKeyListener backKeyListener = null;
	private TextView titleTextView = null;
	private ProgressBar progressBar;

	public PagerTitleBar(Context context) {
		this(context, null);
	}

	public PagerTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.view_titlewithbackkey, PagerTitleBar.this,
					true);
			titleTextView = (TextView) findViewById(R.id.idPageTitle);
			
			progressBar = (ProgressBar) findViewById(R.id.idWaitingProgressBar);
		}
		// Attributes are read even in edit mode. Applying them then does nothing because
		// titleTextView stays null there.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.page_title_bar);
		String title = ta.getString(R.styleable.page_title_bar_title);
		int titleColor = ta.getColor(R.styleable.page_title_bar_titleColor,
				Color.WHITE);
		// The TypedArray must be recycled after reading and not touched afterward.
		ta.recycle();

		setTitle(title);
		setTitleColor(titleColor);
		if (!isInEditMode()) {
			initBackKeyRespose();
		}
	}

	public void progressingStart() {
		// progressBar is assigned only outside edit mode, as is the back button handler.
		progressBar.setVisibility(VISIBLE);
	}

	public void progressFinish() {
		progressBar.setVisibility(INVISIBLE);
	}

	public void setTitle(String title) {
		if (titleTextView != null && title != null)
			titleTextView.setText(title);
	}

	public void setTitleColor(String titleColor) {
		if (titleTextView != null && titleColor != null)
			titleTextView.setTextColor(Color.parseColor(titleColor));
	}

	public void setTitleColor(int titleColor) {
		if (titleTextView != null)
			titleTextView.setTextColor(titleColor);
	}

	private void initBackKeyRespose() {
		ImageButton backKey = (ImageButton) findViewById(R.id.idBtnBack);
		backKey.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onBack();
			}
		});

	}

	private void onBack() {
		if (backKeyListener != null)
			backKeyListener.back();
	}

	public void setBackKeyListener(OnBackKeyListener backKeyListener) {
		this.backKeyListener = backKeyListener;
	}

}
