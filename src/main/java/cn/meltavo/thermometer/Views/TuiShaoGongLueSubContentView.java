/*
 * A collapsible section row: it inflates a title, an arrow image and a content text into itself,
 * and a tap on the clickable area flips the content between shown and gone while swapping the
 * arrow. Callers fill it through setTitle and setContent.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.thermometer.R;

public class TuiShaoGongLueSubContentView extends LinearLayout {
	private View revertButton;
	private ImageView imgView;
	private TextView titleView;
	private TextView contentView;
	
	public TuiShaoGongLueSubContentView(Context context) {
		this(context, null);
	}
	
	public TuiShaoGongLueSubContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated and all four fields stay null, so the setters
		// and the toggle work only at run time.
		if (!isInEditMode()) {

			LayoutInflater.from(context).inflate(R.layout.item_gonglue_content, this, true);
			
			revertButton = findViewById(R.id.idClickableExt);
			imgView = (ImageView) findViewById(R.id.idImgExt);
			
			titleView = (TextView) findViewById(R.id.idSubTitle);
			contentView = (TextView) findViewById(R.id.idSubContent);
			
			revertButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					revertContentDisplay();
				}
			});
		}
	}
	
	private void revertContentDisplay() {
		// The state is read back from the content view itself, so no separate flag can drift;
		// starting VISIBLE, one tap gives GONE and the xiangxiajiantou image.
		boolean preContentViewVisible = (contentView.getVisibility() == View.VISIBLE);
		
		boolean contentViewNowVisible = !preContentViewVisible;
		
		contentView.setVisibility(contentViewNowVisible? VISIBLE:GONE);
		
		final int imageRes = contentViewNowVisible? R.drawable.xiangshangjiantou:
			R.drawable.xiangxiajiantou;
		
		imgView.setImageResource(imageRes);
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
		// A null or empty title hides this whole view, not just the title line, even if content
		// was set.
		boolean needVisible = (title != null && title.length() > 0);
		setVisibility(needVisible? VISIBLE:GONE);
	}
	
	public void setContent(String content) {
		contentView.setText(content);
	}
}
