/*
 * Represents a chart axis point that rounds a millisecond timestamp up to a whole hour and labels
 * it with the local hour of the day. setTime rounds the time up with getUpBoundGapTime and stores
 * the rounded hour back in milliseconds. It then adds the default zone's raw hour offset and
 * reduces the result modulo 24 to build timeString. Callers set position on their own.
 */
package cn.meltavo.thermometer.Views;

import java.util.TimeZone;

//用于表示坐标点
public class GapTimeData {
	
	private static final long MINI_SECOND_IN_AN_GapTime = 60*60*1000;	//一小时，以毫秒计。
	/**
	 * Read once when the class loads. The division truncates, so a +5:30 zone gives 5.
	 * getRawOffset leaves out daylight saving.
	 */
	private static final long TIMEZONE_OFFSET = (TimeZone.getDefault().getRawOffset()/MINI_SECOND_IN_AN_GapTime);
	
	private long time;
	private String timeString;
	private float position;
	
	public static long getTimeZoneOffset() {
		return TIMEZONE_OFFSET;
	}
	
	public static long getMilliSecondInGapTime() {
		return MINI_SECOND_IN_AN_GapTime;
	}

	public static long getUpBoundGapTime(long time) {
		//将毫秒数向上取整，转化为小时数。
		long gapTime = time/MINI_SECOND_IN_AN_GapTime;
		if (time%MINI_SECOND_IN_AN_GapTime!=0)
			gapTime ++;
		return gapTime;
	}
	
	public static long getRealGapTime(long boundGapTime) {
		return boundGapTime % 24;
	}
	
	public GapTimeData(long time) {
		setTime(time);
		position = 0;
	}
	
	public void setTime(long time) {
		long boundTime = getUpBoundGapTime(time);
		this.time = boundTime*MINI_SECOND_IN_AN_GapTime;
		
		// Example: 5,400,000 ms rounds up to hour 2 and stores 7,200,000. With an offset of 8 the
		// label becomes "10".
		long gapTime = getRealGapTime(TIMEZONE_OFFSET + boundTime);
		this.timeString = "" + gapTime;
	}

	public long getTime() {
		return time;
	}

	public String getTimeString() {
		return timeString;
	}

	public float getPosition() {
		return position;
	}
	public void setPosition(float position) {
		this.position = position;
	}
}
