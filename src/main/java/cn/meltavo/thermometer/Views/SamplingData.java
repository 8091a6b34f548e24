/*
 * Serializable record of one temperature reading: an id, an en string, a serial number, a creation
 * time in epoch milliseconds and a Celsius value, plus flags for display unit and continuity.
 * getTemperature returns the stored value unchanged in C mode and otherwise converts it with
 * Util.convertC2F. It returns 0 when no temperature was set. The date and time getters format
 * createTime with a new SimpleDateFormat on each call.
 */
package cn.meltavo.thermometer.Views;

import android.annotation.SuppressLint;

import cn.meltavo.thermometerParter.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;

//记录时间，用毫秒计数。
//记录序列号
//温度
//和用户eCode

public class SamplingData implements Serializable {
	private String id = "";
	private String en = "";
	private long createTime; //from 1970 in millisecond
	private Double temperature;
	private String serialNo = "";
	private boolean isCMode;
	
	private boolean isConntinue = true;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public boolean isConntinue() {
		return isConntinue;
	}
	
	public void setContinue(boolean isContinue) {
		this.isConntinue = isContinue;
	}
	
	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public double getOriginTemperature() {
		// A null temperature throws NullPointerException here when unboxed, while getTemperature
		// returns 0 in that case.
		return temperature;
	}
	
	public double getTemperature() {
		if (temperature == null)
			return 0;
		else
			return isCMode ? temperature.doubleValue() : Util.convertC2F(temperature.doubleValue());	
	}
	
	public String getTemperatureString(String format) {
		// format must take one double argument, for example "%.1f".
		return String.format(format, getTemperature());	
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}
	
	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public long getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
	public SamplingData() {
		// New records start at epoch 0 until setCreateTime is called.
		setCreateTime(0);
	}
	
	public String getCreateDateString()
	{
		return getCreateDateString(createTime);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String getCreateDateString(long miliTime)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		return fmt.format(miliTime);
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getCreateTimeString()
	{
		// Keeps only the milliseconds since midnight UTC, and the formatter then applies the
		// default zone. With a UTC+8 zone, 23:00 UTC gives "07:00:00".
		long time = createTime%(3600*24*1000);
		SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
		return fmt.format(time);
	}

	public boolean isCMode() {
		return isCMode;
	}

	public void setCMode(boolean isCMode) {
		this.isCMode = isCMode;
	}
}
