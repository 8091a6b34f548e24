/*
 * Row view that inflates item_in_gonglue_list into itself and shows a single guide entry's summary
 * text.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.thermometer.R;

public class TuiShaoGongLueListItemView extends LinearLayout {

	public TuiShaoGongLueListItemView(Context context) {
		this(context, null);
	}
	
	public TuiShaoGongLueListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.item_in_gonglue_list, this, true);
		}
	}
	
	
	/**
	 * Stores the data as the view's tag, which TuiShaoGongLueListView reads back when the row is
	 * tapped.
	 */
	public void setData(TuiShaoGongLueContentItemData data){
		TextView tv = (TextView)findViewById(R.id.idTextGongLueSampleInstruction);
		tv.setText(data.getSampleInstruction());
		setTag(data);
	}
}
