/*
 * A page whose layout is chosen from the activity's current type when it is built. In the list
 * type it fills labels for the temperature, unit, date and time of the sample that the chart
 * reports through its index callback. Those indices are looked up in the list passed to
 * setReportDetailData. The date is also copied to the activity title.
 */
package cn.meltavo.thermometer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meltavo.thermometer.CommonActivity;
import cn.meltavo.thermometer.R;
import cn.meltavo.thermometer.TiWenJiLuActivity;

import java.util.List;

public class TiWenJiLuGraphicPageContent extends LinearLayout {
	private Context context;
	private boolean chooseDays = false;
	private List<SamplingData> samplingData;
	public TiWenJiLuGraphicPageContent(Context context){
		this(context, null);
	}
	

	public TiWenJiLuGraphicPageContent(Context context, AttributeSet attrs){
		super(context, attrs);
		if(!isInEditMode()){
			this.context = context;
			// The layout depends on TiWenJiLuActivity.currentType at inflation time. Only
			// type_data_list wires the tap-to-index listener.
			if(TiWenJiLuActivity.currentType != TypeChooer.type_data_list){
				LayoutInflater.from(context).inflate(R.layout.pagecontent_tiwenjilu_days_graphic, this, true);
			}else{
				LayoutInflater.from(context).inflate(R.layout.pagecontent_tiwenjilu_graphic, this, true);
				// Clears the date label and the activity title until a sample is picked.
				setCurrentDate("");
			
				TiWenJiLuGraphicView graphic = (TiWenJiLuGraphicView)findViewById(R.id.idThermometerGraphic);
				graphic.setIndexChangedLintener(new TiWenJiLuGraphicView.OnIndexChangedLinsener(){

					@Override
					public void indexChangeTo(int newIndex) {
						// Ignores the invalid index, a list that was never set and an index past
						// its end.
						if(newIndex != TiWenJiLuGraphicView.OnIndexChangedLinsener.INVALID_INDEX
								&& samplingData != null
								&& samplingData .size() > newIndex){
							freshSamplingDisplay(samplingData.get(newIndex));
						}
					}});
			
				
			}
		}
		
	}

	public void setReportDetailData(List<SamplingData> samplingData){
		this.samplingData = samplingData;
		
	}

	
	public void freshSamplingDisplay(SamplingData data){
		// The temperature text comes from the sample, shaped by a format string from resources;
		// the unit label is chosen from the sample's mode.
		final String currThermometerFormat = getResources().getString(R.string.format_thermometer);
		setCurrentThermometer(data.isCMode(), data.getTemperatureString(currThermometerFormat));
		setCurrentDate(data.getCreateDateString());
		setCurrentTime(data.getCreateTimeString());
	}

	public void setTopThermometer(String topThermometer) {
		TextView label = (TextView) findViewById(R.id.idTopThermometer);
		label.setText(topThermometer);
		
	}
	private void setCurrentThermometer(boolean isCMode, String currThermometer){
		TextView label = (TextView) findViewById(R.id.idCurrentThermometer);
		label.setText(currThermometer);
		setCurrentThermometerUnit(isCMode);
	}
	
	private void setCurrentThermometerUnit(boolean isCMode){
		// Chooses the Celsius unit string when isCMode is true and the Fahrenheit one otherwise.
		int unitResId = isCMode ? R.string.format_c_thermometer_unit : R.string.format_f_thermometer_unit;
		final String unit = getResources().getString(unitResId);
		TextView label = (TextView) findViewById(R.id.idCurrentThermometerUnit);
		label.setText(unit);
		
	}
	private void setCurrentDate(String currDate){
		TextView label = (TextView) findViewById(R.id.idDate);
		label.setText(currDate);
		// The context this page was built with must be a CommonActivity, or this cast fails.
		CommonActivity thisActivity = (CommonActivity)context;
		thisActivity.setTitle(currDate);
	}
	private void setCurrentTime(String currTime){
		TextView label = (TextView) findViewById(R.id.idTime);
		label.setText(currTime);
	}


	
}
