/*
 * Follows the hour point's scheme, per minute. setTime rounds a millisecond time up to a whole
 * minute and stores that minute back in milliseconds. It labels the point with the minute within
 * the hour, after adding the default zone's raw offset in minutes.
 */
package cn.meltavo.thermometer.Views;

import java.util.TimeZone;

//用于表示坐标点
public class MinuteData {
	
	private static final long MINI_SECOND_IN_AN_MINUTE = 60*1000;	//一分钟，以毫秒计。
	private static final long TIMEZONE_OFFSET = (TimeZone.getDefault().getRawOffset()/MINI_SECOND_IN_AN_MINUTE);
	
	private long time;
	private String timeString;
	private float position;
	
	public static long getUpBoundMinute(long time) {
		//将毫秒数向上取整，转化为分数。
		long minute = time/MINI_SECOND_IN_AN_MINUTE;
		if (time%MINI_SECOND_IN_AN_MINUTE!=0)
			minute ++;
		return minute;
	}
	
	public static long getRealMinute(long boundMinute) {
		return boundMinute % 60;
	}
	
	public MinuteData(long time) {
		setTime(time);
		position = 0;
	}
	
	public void setTime(long time) {
		long boundTime = getUpBoundMinute(time);
		this.time = boundTime*MINI_SECOND_IN_AN_MINUTE;

		long minute = getRealMinute(TIMEZONE_OFFSET + boundTime);
		// The label is the minute number with a fixed ":00" appended. For example, bound minute
		// 125 with a 480-minute offset gives 605 % 60 = 5, so the label is "5:00".
		this.timeString = "" + minute + ":00";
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
