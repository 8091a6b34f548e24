/*
 * Holds one temperature record for a list row: the Celsius peak and floor, creation time,
 * duration, listing type and an optional series of sampling points. Values are kept in Celsius and
 * converted to Fahrenheit on read when isCMode is false. Sampling points are built from remote
 * ParamMap entries, thinned to at most 1200 and marked where the serial number changes between
 * neighbours.
 */
package cn.meltavo.thermometer.Views;

import cn.meltavo.thermometerParter.Util;
import cn.meltavo.thermometerParter.UtilThermometerStatus;
import cn.meltavo.wall.remote.ParamMap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WenDuItemDataInfo implements Serializable {
	/**
	 * Read once when the class loads, so a later change of the default time zone is not reflected.
	 */
	private static final long TIMEZONE_OFFSET_MILLISECONDS = TimeZone.getDefault().getRawOffset();
			
	private int status = 0;
	public String serialNo = "";
	
	private double minValue = 0;
	private double maxValue = 0;
	private long createTime = 0;
	
	private Long duration = null;
	private int type = 0;
	
	private List<SamplingData> listSamplingData;
	/**
	 * Each entry of param must be a ParamMap; a failed cast or a temperature string that does not
	 * parse throws here and is caught by the caller.
	 */
	private static SamplingData getSamplingData(boolean isCMode, Object[] param, int index) {
		ParamMap paramItem = (ParamMap) param[index];
		SamplingData samplingData = new SamplingData();
		samplingData.setCMode(isCMode);
		
		samplingData.setSerialNo(paramItem.getString("_id"));
		samplingData.setEn(paramItem.getString("en"));
		samplingData.setSerialNo(paramItem.getString("serialNo"));
		samplingData.setCreateTime(paramItem.getLong("createTime"));
		samplingData.setTemperature(Double.parseDouble(paramItem.getString("temperature")));
		
		return samplingData;
	}
	
	public static List<SamplingData> tryParamMapToSamplingData(boolean isCMode, Object[] param) {
		final int count = param.length;
		// The step is count/targetSize: 3000 entries give a step of 2.5 and indices 0, 2, 5, 7, 10
		// and so on, while 1200 or fewer give step 1.0 and keep every entry. With zero entries the
		// loop never runs and the list is empty.
		final int targetSize  = (count < 1200? count : 1200);
		final float increatment = count * 1.0f / targetSize;
		
		List<SamplingData> listInfo = new ArrayList<SamplingData>(targetSize + 1);
		
		float current = 0;
		// 按照固定间距取1200个点.
		for (int i = 0; i < count;) {
			try {									
				SamplingData samplingData = getSamplingData(isCMode, param, i);	
				listInfo.add(samplingData);
				
				current += increatment;
				i = (int) current;
			} catch (Exception ex) {
				ex.printStackTrace();
				// A bad entry stops sampling there, so the list keeps only the points read before
				// it.
				break;
			}
		}
		
		// 计算每个点是不是前面连续.
		final int sampleDataCountDec = listInfo.size() - 1;
		if (sampleDataCountDec >= 1) {
			SamplingData currentData = listInfo.get(0);
			// A point is marked not continuous when the next point has a different serial number;
			// the last point is never changed, and lists of one or zero points are left as they
			// are.
			for (int i = 1; i <= sampleDataCountDec; i++) {
				SamplingData next = listInfo.get(i);
				if (!currentData.getSerialNo().equals(next.getSerialNo())) {
					currentData.setContinue(false);
				}
				
				currentData = next;
			}
		}
		
		return listInfo;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getDayTime() {
		// Formats createTime as epoch milliseconds in the default time zone.
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(createTime);
	}
	
	public String getDurationTime() {
		String value = "";
		if (duration == null) {
			value = "";
		} else {
			final SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
			// 修正时区带来的问题.
			value = fmt.format(duration - TIMEZONE_OFFSET_MILLISECONDS);
		}
		return value;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getMaxValueString(String format) {
		return String.format(format, getMaxValue());
	}
	
	private boolean isCMode;
	
	public double getMinValue() {
		double tmpValue = minValue;
		if (isCMode == false) {
			tmpValue = Util.convertC2F(minValue);
		}
		return tmpValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public double getMaxValue() {
		double tmpValue = maxValue;
		if (isCMode == false) {
			tmpValue = Util.convertC2F(maxValue);
		}
		return tmpValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
		// The stored value is Celsius, whatever mode is shown.
		this.status = UtilThermometerStatus.getStatus(true, maxValue);
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return type;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public List<SamplingData> getListSamplingData() {
		return listSamplingData;
	}

	public void setListSamplingData(Object[] param) {
		listSamplingData = tryParamMapToSamplingData(isCMode, param);
	}
	
	public boolean isCMode() {
		return isCMode;
	}
	
	public void setCMode(boolean isCMode) {
		this.isCMode = isCMode;
	}
}
