/*
 * Gates a repeating refresh: tryStartRefresh counts a started refresh and calls onStartRefresh
 * when no refresh is counted or the time span since the last start has passed. tryFinishRefresh
 * takes one off the count and calls onFinishRefresh once it is zero or below. Both calls share
 * refreshCount and refreshLastTime, so each start should be matched by one finish.
 */
package cn.meltavo.thermometer;

import android.util.Log;

public class RefreshMgr {
	public final static long DEFAULT_REFRESH_TIMESPAN = 5 * 1000;
	public final static long MIN_REFRESH_TIMESPAN = 1 * 1000;
	public interface OnRefreshCallBack {
		void onStartRefresh();
		void onFinishRefresh(boolean succ);
	}
	
	/**
	 * Log calls prefix this with an empty string, so a null tag logs as "null".
	 */
	private String tag;
	private long refreshCount;//刷新次数计数
	private long refreshTimeSpanInMilliSeconds;
	private long refreshLastTime;
	private OnRefreshCallBack refreshCallBack;	

	public RefreshMgr() {
		this(DEFAULT_REFRESH_TIMESPAN);
	}
	
	public RefreshMgr(long refreshTimeSpanInMilliSeconds) {
		super();
		setRefreshTimeSpanInMilliSeconds(refreshTimeSpanInMilliSeconds);
	}

	
	public void setTag(String tag) {
		this.tag = tag;
	}


	/**
	 * Values below MIN_REFRESH_TIMESPAN are raised to it, so 200 is stored as 1000; the stored
	 * value is returned.
	 */
	public long setRefreshTimeSpanInMilliSeconds(long refreshTimeSpanInMilliSeconds) {
		this.refreshTimeSpanInMilliSeconds = refreshTimeSpanInMilliSeconds;
		if(this.refreshTimeSpanInMilliSeconds < MIN_REFRESH_TIMESPAN){
			this.refreshTimeSpanInMilliSeconds = MIN_REFRESH_TIMESPAN;
		}
		return this.refreshTimeSpanInMilliSeconds;
	}


	public long getRefreshTimeSpanInMilliSeconds() {
		return refreshTimeSpanInMilliSeconds;
	}


	public void setRefreshCallBack(OnRefreshCallBack refreshCallBack) {
		this.refreshCallBack = refreshCallBack;
	}
	//刷新操作开始
	public void tryStartRefresh(){
		boolean countReady = isRefreshCountReady();
		boolean timeReady = false;
		if(!countReady){//计数未清零时，超过刷新间隔仍允许再次刷新
			timeReady = isRefreshTimeReady();
		}
		
		// A start while one is still counted raises refreshCount to 2 once the span has passed.
		if(countReady || timeReady){
			refreshCount += 1;
			refreshLastTime = System.currentTimeMillis();
			Log.d(""+tag, "refresh start at "+refreshLastTime +"/"+refreshCount + "/"+countReady+"/"+timeReady);
			if(refreshCallBack != null){
				refreshCallBack.onStartRefresh();
			}
		}else{
			Log.d(""+tag, "refresh not ready "+refreshLastTime +"/"+refreshCount + "/"+countReady+"/"+timeReady);
		}
	}
	
	public void tryFinishRefresh(boolean isRefreshSucc ){
		// With a count of 2, the first finish leaves 1 and only logs a warning; the second reaches
		// 0 and reports.
		refreshCount -= 1;
		if( refreshCount <= 0){
			Log.d(""+tag, "--< refresh end at "+refreshLastTime +"/"+refreshCount);
			if(refreshCallBack != null){
				refreshCallBack.onFinishRefresh(isRefreshSucc);
			}
		}else{
			Log.w(""+tag, "-->  fefreshMgr finishRefresh call too much times.");
		}
	}
	
	public boolean isRefreshCountReady(){
		return refreshCount <= 0;
	}
	
	public boolean isRefreshTimeReady(){
		// The comparison is strict: with a 5000 ms span and a start at t, the next start is
		// allowed only from t+5001.
		return refreshLastTime + refreshTimeSpanInMilliSeconds < System.currentTimeMillis();
	}
}
