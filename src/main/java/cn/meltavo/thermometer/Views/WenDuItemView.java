/*
 * A single row of the temperature record list. setData copies one WenDuItemDataInfo into the row:
 * the maximum temperature in the unit its mode selects, a status image, the day, and either the
 * duration or a hint chosen by listing type. The record itself is then stored as the view's tag.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.thermometer.DeleteCache;
import cn.meltavo.thermometer.R;
import cn.meltavo.thermometerParter.UtilThermometerStatusResource;

public class WenDuItemView extends LinearLayout {
	/**
	 * Public so the owning list can attach the delete action; setData decides whether it shows.
	 */
	public View btnDeleteItem;
	private String topThermometerFormat;
	private String durationTimePrefix;
	private String format_c_thermometer;
	private String format_f_thermometer;

	public WenDuItemView(Context context) {
		this(context, null);
	}
	
	public WenDuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// In the layout editor nothing is inflated, and the format strings and the prefix stay
		// null.
		if (!isInEditMode()) {
			LayoutInflater.from(context).inflate(R.layout.item_tiwenjilu, this, true);
			btnDeleteItem = findViewById(R.id.btnDeleteItem);
			
			format_c_thermometer = getResources().getString(R.string.format_c_thermometer);
			format_f_thermometer = getResources().getString(R.string.format_f_thermometer);
			
			durationTimePrefix = getResources().getString(R.string.duration_time);
		}
	}
	
	/**
	 * Each setter looks up its child view again on every call rather than keeping a field for it.
	 */
	public void setThermomter(String thermomter) {
		((TextView)findViewById(R.id.idItemWenDu)).setText(thermomter);
	}
	
	public void setThermometerSatus(int status) {
		// The true argument selects the highlight variant of the status image from
		// UtilThermometerStatusResource.
		final int statusHighlight = UtilThermometerStatusResource.getStatusResourceID(status, true);
		
		ImageView imgView = (ImageView)findViewById(R.id.idItemWenDuStatus);
		imgView.setImageResource(statusHighlight);
	}
	
	public void setDayTime(String dayTime) {
		((TextView)findViewById(R.id.idItemDayTime)).setText(dayTime);
	}
	
	public static int getTypeHintStringID(int type) {
		// Returns 0 for type_data_list and for any unlisted type, and 0 is not a string resource.
		int resourceStringId = 0;
		
		switch (type) {
		case TypeChooer.type_1day_list:
			resourceStringId = R.string.last_1day_list_Graphic;
			break;
			
		case TypeChooer.type_2day_list:
			resourceStringId = R.string.last_2day_list_Graphic;
			break;
			
		case TypeChooer.type_3day_list:
			resourceStringId = R.string.last_3day_list_Graphic;
			break;
			
		default:
			break;
		}
		
		return resourceStringId;
	}
	
	public void setDurationTime(int type, String durationTime) {
		final TextView tView = (TextView)findViewById(R.id.idItemMeasureTime); 
		// With no duration, a hint chosen by type is shown instead of the prefixed time. A type
		// with no hint shows nothing.
		final boolean isEmpty = (durationTime == null || durationTime.length() < 1);
		if (isEmpty) {
			final int hintId = getTypeHintStringID(type);
			tView.setText(hintId != 0 ? getResources().getString(hintId) : "");
		} else {
			tView.setText(durationTimePrefix + durationTime);
		}
	}
	
	public void setData(WenDuItemDataInfo data) {
		String serialNo = data.serialNo;
		// Only single records not already in DeleteCache get a delete button. INVISIBLE still keeps
		// its space in the row layout.
		boolean isSingleType = (data.getType() == TypeChooer.type_data_list);
		boolean hasCache = DeleteCache.getCache().contains(serialNo);
		
		btnDeleteItem.setVisibility((isSingleType && !hasCache)? View.VISIBLE:View.INVISIBLE);
		// getMaxValue already converts to Fahrenheit when isCMode is false, so picking the format
		// by the same flag keeps the number and its unit in agreement.
		setThermomter(data.getMaxValueString(data.isCMode()? format_c_thermometer:format_f_thermometer));
		setThermometerSatus(data.getStatus());
		setDayTime(data.getDayTime());
		setDurationTime(data.getType(), data.getDurationTime());
		// Storing the record as the tag lets click handlers get it back from the view.
		setTag(data);
	}
	
}
