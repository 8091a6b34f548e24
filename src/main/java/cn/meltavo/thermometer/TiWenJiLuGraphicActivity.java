/*
 * Shows one temperature report as a chart. The item passed in the launching intent sets the unit
 * mode, the day range and the title, and a remote getReportDetail call then fetches the samples.
 * The reply is parsed into SamplingData, padded with tail points when a day range applies, cached
 * in samplingData and drawn; onResume redraws from that cache. The smallest and largest sample set
 * the chart limits. The class of the graphic view found in the layout decides which of two drawing
 * paths runs.
 */
package cn.meltavo.thermometer;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.meltavo.thermometer.Views.GapTimeData;
import cn.meltavo.thermometer.Views.SamplingData;
import cn.meltavo.thermometer.Views.TiWenJiLuDaysGraphicView;
import cn.meltavo.thermometer.Views.TiWenJiLuGraphicPageContent;
import cn.meltavo.thermometer.Views.TiWenJiLuGraphicView;
import cn.meltavo.thermometer.Views.TypeChooer;
import cn.meltavo.thermometer.Views.WenDuItemDataInfo;
import cn.meltavo.wall.remote.ParamMap;
import cn.meltavo.wall.remote.RemoteAsyncTask;

import java.util.List;

/**
 * Show ReportDetail Data
 * 
 */
public class TiWenJiLuGraphicActivity extends CommonActivity {

	/**
	 * Intent extra key under which the launcher stores the Serializable WenDuItemDataInfo;
	 * getWenDuItemData reads it back on every redraw.
	 */
	public final static String KEY_WenDuItem = "WenDuItem";

	/**
	 * Unit mode and range type start as false and type_1day_list and are then replaced from the
	 * intent item; both must be set before the reply arrives, because update parses the reply with
	 * them.
	 */
	private boolean isCMode;
	private int type;

	/**
	 * Last parsed reply, null until the first successful request; it is kept so onResume can
	 * redraw without sending a new request.
	 */
	private List<SamplingData> samplingData;

	@Override
	protected void initActivityOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tiwenjilu_graphic);
	}

	@Override
	protected void onActivityLoaded(Bundle savedInstanceState) {
		super.onActivityLoaded(savedInstanceState);
		WenDuItemDataInfo wenDuItemData = getWenDuItemData();
		// These defaults stay when the intent has no item, and in that case no request is sent and
		// the chart stays empty.
		isCMode = false;
		type = TypeChooer.type_1day_list;
		if (wenDuItemData != null) {
			isCMode = wenDuItemData.isCMode();
			setTypeDisplay(wenDuItemData.getType());
		}
		requestReportDetail(wenDuItemData);
	}

	/**
	 * Stores the range type and picks the title; an unmatched type still updates this.type but
	 * leaves the title unchanged.
	 */
	private void setTypeDisplay(int type) {
		this.type = type;
		// set title
		switch (type) {
		case TypeChooer.type_data_list:
			setTitle(R.string.last_data_list);
			break;
		case TypeChooer.type_1day_list:
			setTitle(R.string.last_1day_list_Graphic);
			break;
		case TypeChooer.type_2day_list:
			setTitle(R.string.last_2day_list_Graphic);
			break;
		case TypeChooer.type_3day_list:
			setTitle(R.string.last_3day_list_Graphic);
			break;
		}
	}

	private String getEnString() {
		return EnCodeHelper.getEnCode(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped before the first reply, since there is nothing to draw yet.
		if (samplingData != null) {
			updateWithSamplingData(samplingData);
		}
	}

	private void setProgress(boolean ing) {
		findViewById(R.id.progress_of_wendu_graphic_data).setVisibility(ing ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Sends the item's serial number and type together with the encoded en string; a null item
	 * sends nothing and leaves the progress indicator as it was.
	 */
	private void requestReportDetail(WenDuItemDataInfo wenDuItemData) {
		if (wenDuItemData != null) {
			setProgress(true);
			String enString = getEnString();
			ParamMap params = new ParamMap();
			params.put("en", enString);
			params.put("query", wenDuItemData.getSerialNo());
			params.put("type", wenDuItemData.getType());
			new AsyncDataHandler(this, "getReportDetail",
					new RemoteAsyncTask.TaskFinishedListener() {

						@Override
						public boolean onPre() {
							return true;
						}

						@Override
						public void onFinished(ParamMap param) {
							Log.w(TiWenJiLuGraphicActivity.this.getName(), "getReportDetail finish: ");
							TiWenJiLuGraphicActivity.this.updateWenDuListData(param);
						}

						@Override
						public void onError(String err) {
							// On error the progress is hidden and the message is shown, and
							// samplingData keeps its previous value.
							Log.w(TiWenJiLuGraphicActivity.this.getName(), "getReportDetail error: " + err);
							TiWenJiLuGraphicActivity.this.setProgress(false);
							TiWenJiLuGraphicActivity.this.notifyTempMessage(err);
						}
					}).execute(params);
		}
	}

	/**
	 * Returns null when the intent has no extras or no entry under KEY_WenDuItem.
	 */
	private WenDuItemDataInfo getWenDuItemData() {
		Bundle bundle = getIntent().getExtras();
		Object wenDuItemDataInfo = bundle == null ? null : bundle
				.getSerializable(KEY_WenDuItem);
		return (WenDuItemDataInfo) wenDuItemDataInfo;
	}

	/**
	 * Expects the reply's "data" entry to be an Object[]; after parsing, judgeSamplingData may
	 * append tail points to the same list in place.
	 */
	private static List<SamplingData> getSamplingData(int type,
			boolean isCMode, ParamMap paramMap) {
		Object[] dataObjects = (Object[]) paramMap.get("data");
		List<SamplingData> orgData = WenDuItemDataInfo
				.tryParamMapToSamplingData(isCMode, dataObjects);
		judgeSamplingData(type, orgData);
		return orgData;
	}

	private void updateWenDuListData(ParamMap paramMap) {
		// Returns early for a reply that lands after the activity has started finishing, so its
		// views are not touched.
		if (isFinishing()) {
			return;
		}
		setProgress(false);
		update(paramMap);
	}

	private void update(ParamMap paramMap) {
		if (isFinishing()) {
			return;
		}
		samplingData = getSamplingData(type, isCMode, paramMap);
		updateWithSamplingData(samplingData);
	}

	/**
	 * Pads the list so its time axis spans the whole range: the tail point is placed 24 * timeGap
	 * + 1 gap units after the first sample, so for timeGap 2 it lands 49 units after the first
	 * createTime. A lone sample first gets a copy one unit later. The last point present before
	 * the tail, and the tail itself, are marked as not continuing. The list must be non-empty and
	 * must accept add.
	 */
	static void appendTail(List<SamplingData> samplingData, long timeGap) {
		long unitTime = GapTimeData.getMilliSecondInGapTime();
		long miliTimeGap = 24 * timeGap * unitTime + unitTime;
		SamplingData first = samplingData.get(0);
		if (samplingData.size() == 1) {
			first.setContinue(false);
			SamplingData data = new SamplingData();
			data.setCMode(first.isCMode());
			data.setCreateTime(first.getCreateTime() + unitTime);
			data.setContinue(false);
			// Padding points reuse the first sample's mode and origin temperature, and carry fixed
			// en and serial strings in place of real values.
			data.setTemperature(first.getOriginTemperature());
			data.setEn("tail-flag-0");
			data.setSerialNo("tail-serialno-0");
			samplingData.add(data);
		}
		samplingData.get(samplingData.size() - 1).setContinue(false);
		SamplingData tailData = new SamplingData();
		tailData.setCreateTime(first.getCreateTime() + miliTimeGap);
		tailData.setContinue(false);
		tailData.setCMode(first.isCMode());
		tailData.setTemperature(first.getOriginTemperature());
		tailData.setEn("tail-flag");
		tailData.setSerialNo("tail-serialno");
		samplingData.add(tailData);
	}

	/**
	 * Does nothing for a null or empty list, or for a type with no day count such as
	 * type_data_list.
	 */
	static void judgeSamplingData(int type, List<SamplingData> samplingData) {
		if (samplingData == null || samplingData.size() < 1) {
			return;
		}
		int days = getWenDuDays(type);
		if (days != 0) {
			appendTail(samplingData, days);
		}
	}

	/**
	 * Maps the three day-list types to 1, 2 or 3; every other type yields 0, which callers read as
	 * no day range.
	 */
	private static int getWenDuDays(int type) {
		int days = 0;
		switch (type) {
		case TypeChooer.type_1day_list:
			days = 1;
			break;
		case TypeChooer.type_2day_list:
			days = 2;
			break;
		case TypeChooer.type_3day_list:
			days = 3;
			break;
		}
		return days;
	}

	/**
	 * Builds the date label: a single date for a 1-day range, or "start -- end" for longer ones,
	 * with the start taken (days - 1) * 24 gap units before the item's createTime (48 units back
	 * for 3 days). A null item or a 0-day type gives an empty string.
	 */
	private static String getDataDateSectionHint(
			WenDuItemDataInfo wenDuItemDataInfo) {
		if (wenDuItemDataInfo == null) {
			return "";
		}
		String res = "";
		int days = getWenDuDays(wenDuItemDataInfo.getType());
		if(days != 0) {
			long wenDuTime = wenDuItemDataInfo.getCreateTime();
			res = SamplingData.getCreateDateString(wenDuTime);
			if (days != 1) {
				long miliSecondInHour = GapTimeData.getMilliSecondInGapTime();
				long miliSecondInDay = 24 * miliSecondInHour;
				long wenDuPreTime = wenDuItemDataInfo.getCreateTime() - (days - 1)
						* miliSecondInDay;
				res = SamplingData.getCreateDateString(wenDuPreTime) + " -- "
						+ res;
			}
		}
		return res;
	}

	private void updateWithSamplingData(List<SamplingData> samplingData) {
		WenDuItemDataInfo wenDuItemData = getWenDuItemData();
		String dateSectionHint = getDataDateSectionHint(wenDuItemData);
		
		// The limits are computed after padding, so the tail points take part in them.
		float minSamplingData = (float) getMinThermometer(samplingData);
		float maxSamplingData = (float) getMaxThermometer(samplingData);

		View graphic = findViewById(R.id.idThermometerGraphic);

		// The days view receives the unit string, the type and the date hint; the other path also
		// fills the page content's top-temperature text.
		if (graphic instanceof TiWenJiLuDaysGraphicView) {
			TiWenJiLuDaysGraphicView view = (TiWenJiLuDaysGraphicView) findViewById(R.id.idThermometerGraphic);
			if (view != null) {
				String unitString = getUnit(this, isCMode);
				view.setLimitThermemoter(unitString, type, maxSamplingData, minSamplingData);
				view.setReportDetailData(dateSectionHint, samplingData);
			}
		} else {

			TiWenJiLuGraphicPageContent pageContent = (TiWenJiLuGraphicPageContent) findViewById(R.id.tiWenJiLuGraphicView1);
			String topThermometer = getResources().getString(
					R.string.hint_top_thermometer);
			// The top-temperature text is the hint string followed by the C or F format, and is
			// passed to getMaxValueString as its template.
			int formatID = R.string.format_c_thermometer;
			if (!wenDuItemData.isCMode()) {
				formatID = R.string.format_f_thermometer;
			}
			topThermometer += getResources().getString(formatID);
			pageContent.setTopThermometer(wenDuItemData.getMaxValueString(topThermometer));
			pageContent.setReportDetailData(samplingData);
			TiWenJiLuGraphicView view = (TiWenJiLuGraphicView) findViewById(R.id.idThermometerGraphic);
			if (view != null) {
				view.setLimitThermemoter(maxSamplingData, minSamplingData);
				view.setReportDetailData(samplingData);
			}

		}
	}
	
	/**
	 * Picks the Celsius or Fahrenheit unit string resource by mode.
	 */
	private static String getUnit(Context context, boolean isCMode) {
		int formatID = R.string.format_c_thermometer_unit;
		if (!isCMode) {
			formatID = R.string.format_f_thermometer_unit;
		}
		return context.getResources().getString(formatID);
	}

	/**
	 * Linear scan for the largest temperature that logs its index and time; since the running
	 * maximum starts at 0 the result is never below 0, and a null or empty list also gives 0.
	 */
	private double getMaxThermometer(List<SamplingData> samplingData) {
		if (samplingData == null || samplingData.isEmpty()) {
			return 0;
		}
		double maxThermometer = 0;
		int iSpec = 0;
		int size = samplingData.size();
		for (int i = 0; i < size; i++) {
			SamplingData data = samplingData.get(i);
			double temp = data.getTemperature();
			if (temp > maxThermometer) {
				iSpec = i;
				maxThermometer = temp;
			}
		}
		Log.i("spec", "max@" + iSpec + "/"
				+ samplingData.get(iSpec).getCreateTimeString());
		return maxThermometer;
	}

	/**
	 * Linear scan for the smallest temperature, starting from a bound of 200, so only values below
	 * 200 can be chosen; a null or empty list gives 0.
	 */
	private double getMinThermometer(List<SamplingData> samplingData) {
		if (samplingData == null || samplingData.isEmpty()) {
			return 0;
		}
		double minThermometer = 200;
		int iSpec = -1;
		int size = samplingData.size();
		for (int i = 0; i < size; i++) {
			SamplingData data = samplingData.get(i);
			double temp = data.getTemperature();
			if (temp < minThermometer) {
				iSpec = i;
				minThermometer = temp;
			}
		}
		Log.i("spec", "min@" + iSpec + "/"
				+ samplingData.get(iSpec).getCreateTimeString());
		return minThermometer;
	}

	private void updateWenDuListData(WenDuItemDataInfo wenDuItemData,
			List<SamplingData> samplingData) {
		if (wenDuItemData != null) {
			TiWenJiLuGraphicPageContent pageContent = (TiWenJiLuGraphicPageContent) findViewById(R.id.tiWenJiLuGraphicView1);
			String topThermometer = getResources().getString(
					R.string.hint_top_thermometer);
			int formatID = R.string.format_c_thermometer;
			if (!wenDuItemData.isCMode()) {
				formatID = R.string.format_f_thermometer;
			}
			topThermometer += getResources().getString(formatID);
			pageContent.setTopThermometer(wenDuItemData.getMaxValueString(topThermometer));
			pageContent.setReportDetailData(samplingData);
			TiWenJiLuGraphicView view = (TiWenJiLuGraphicView) findViewById(R.id.idThermometerGraphic);
			if (view != null) {
				view.setLimitThermemoter((float) wenDuItemData.getMaxValue(),
						(float) wenDuItemData.getMinValue());
				view.setReportDetailData(samplingData);
			}
		}
	}
}
