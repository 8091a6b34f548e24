/*
 * Carries one parsed temperature reading: the value with its unit flag, an optional timestamp and
 * an optional part code. A null calendar and a part of -1 mark the optional fields as absent.
 */
package cn.meltavo.thermometer;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BleThermometerData {
	
	/**
	 * True when the reading is in C mode. BleWorker sets it from a clear bit 0 of the device
	 * flags.
	 */
	private boolean isCMode;
	private float thermometer;
	
	private int part = -1;
	private Calendar calendar = null;
	
	public boolean isCMode()
	{
		return isCMode;
	}

	public float getThermometer()
	{
		return thermometer;
	}
	
	public void setThermometer(boolean isCMode, float thermometer)
	{
		this.thermometer = thermometer;
		this.isCMode = isCMode;
	}
	
	public boolean isDateInvalid()
	{
		return this.calendar == null;
	}
	
	public Calendar getDate() {
		return this.calendar;
	}
	
	public void setDate(int year, int month, int date, int hour, int minute, int second) {
		// The calendar starts from the current time, and only the six given fields are
		// overwritten. Milliseconds keep the current clock's value, and the month must already be
		// zero-based.
		this.calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);// 注意,Calendar对象默认一月为0
		calendar.set(Calendar.DAY_OF_MONTH, date);// 注意,Calendar对象默认月的第一天为１
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
	}
	
	public boolean isPartValid()
	{
		return part>=0;
	}
	
	public int getPart() {
		return part;
	}

	public void setPart(int part) {
		this.part = part;
	}

}
