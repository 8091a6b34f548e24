/*
 * A row of four tabs that picks one listing type, from single records to the last one, two or
 * three days. A tab click or a call to setType recolours the tabs so only the chosen one is
 * highlighted, then reports the type to the registered listener, flagging whether a user caused
 * it.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.thermometer.R;

public class TypeChooer extends LinearLayout {
	public static final int type_data_list = 0;
	public static final int type_1day_list = 1;
	public static final int type_2day_list = 2;
	public static final int type_3day_list = 3;
	
	/**
	 * Parallel arrays: ids[i] is the tab whose type is types[i], and colorChoose walks them
	 * together, so both must keep the same order and length.
	 */
	private int[] ids = new int[] {R.id.type_serial, R.id.type_1day, R.id.type_2day, R.id.type_3day};
	private int[] types = new int[] {
			type_data_list, type_1day_list, type_2day_list, type_3day_list
	};
	
	private TextView type_serial;
	private TextView type_1day;
	private TextView type_2day;
	private TextView type_3day;
	
	public TypeChooer(Context context) {
		this(context, null);
	}
	
	public TypeChooer(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			inflate(context, R.layout.view_type_choose, this);
			
			type_serial = (TextView)findViewById(R.id.type_serial);
			type_1day = (TextView)findViewById(R.id.type_1day);
			type_2day = (TextView)findViewById(R.id.type_2day);
			type_3day = (TextView)findViewById(R.id.type_3day);
			
			bindClickHandle(type_serial, type_data_list);
			bindClickHandle(type_1day, type_1day_list);
			bindClickHandle(type_2day, type_2day_list);
			bindClickHandle(type_3day, type_3day_list);
		}
	}
	
	private void bindClickHandle(TextView tv, final int type) {
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onChoose(type, true);
			}
		});
	}

	private TypeChooseListener listener;
	public interface TypeChooseListener {
		void onChooseType(int type,boolean isFromUser);
	}
	
	public void setOnChooseListener(TypeChooseListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The chosen tab gets the pink background with white text and every other tab the reverse; a
	 * type matching no entry leaves all four in the unselected colours.
	 */
	private void colorChoose(int newType) {
		final int colorStart = Color.parseColor("#FFed81a5");
		final int colorEnd = Color.WHITE;
		
		for (int i = 0; i < ids.length; i++) {
			final int current = ids[i];
			
			TextView tView = (TextView) findViewById(current);
			if (types[i] == newType) {
				tView.setBackgroundColor(colorStart);
				tView.setTextColor(colorEnd);
			} else {
				tView.setBackgroundColor(colorEnd);
				tView.setTextColor(colorStart);
			}
		}
	}
	
	private void onChoose(int newType,boolean isFromUser) {
		colorChoose(newType);
		
		if (listener != null) {
			listener.onChooseType(newType,isFromUser);
		}
	}
	
	/**
	 * Highlights a tab as a click would but passes isFromUser false, so a listener can tell it
	 * from a tap; the listener still fires.
	 */
	public void setType(int newType) {
		onChoose(newType,false);
	}
}
