/*
 * Reads and writes settings as key/value pairs through the ShareDataLocal singleton, fetched again
 * on each call. Every reader falls back to a default when getInstance returns null, and every
 * writer then does nothing. The static members handle the two codes with a context passed in; the
 * instance members use the constructor's context for the unit mode, the last alert time and the
 * alert threshold. Booleans and doubles are stored as strings.
 */
package cn.meltavo.thermometer;

import android.content.Context;
import android.util.Log;

import cn.meltavo.wall.local.ShareDataLocal;

public class LocalHelper {

	private Context context;

	private final static String STRING_TRUE = "true";
	private final static String STRING_FALSE = "false";
	
	private static final String KEY_IS_CMODE = "isCMode";
	private static final String KEY_LAST_ALERT_TIME = "lastAlertTime";
	private static final String KEY_LAST_ALERT_THERMOMETER = "lastAlertThermometer";
	
	private static final String KEY_SELF_ENCODE = "selfEnCode";
	private static final String KEY_SHARED_ENCODE = "sharedEnCode";
	
	public LocalHelper(Context context) {
		this.context = context;
	}

	public static String getStoredSelfEnCode(Context context){
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		return dataSet != null ? dataSet.getStringValue(KEY_SELF_ENCODE, "") : "";
	}
	public static void storeSelfEnCode(Context context, String enCode){
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		if(dataSet != null && enCode != null){
			Log.i("Mode", "store self EnCode to :" + enCode);
			dataSet.setStringValue(KEY_SELF_ENCODE, enCode);
		}
	}
	
	public static String getStoredSharedEnCode(Context context){
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		return dataSet != null ? dataSet.getStringValue(KEY_SHARED_ENCODE, "") : "";
	}
	public static void storeSharedEnCode(Context context, String enCode){
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		if(dataSet != null && enCode != null){
			Log.i("Mode", "store shared EnCode to :" + enCode);
			dataSet.setStringValue(KEY_SHARED_ENCODE, enCode);
		}
	}
	
	public boolean getCFMode(){
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		// The default "true" means a missing key reads as C mode; any stored string other than
		// exactly "true" reads as false.
		return dataSet != null ? isStringTrue(dataSet.getStringValue(KEY_IS_CMODE, STRING_TRUE), true) : true;
	}
	public void setCFMode(boolean isCMode){
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		if(dataSet != null){
			Log.i("Mode", "setCFMode to CMode :" + isCMode);
			dataSet.setStringValue(KEY_IS_CMODE, isCMode ? STRING_TRUE : STRING_FALSE);
		}
	}
	
	public void setLastAlertTime(long alertTime) {
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		if(null != dataSet){
			dataSet.setLongValue(KEY_LAST_ALERT_TIME, alertTime);
		}
	}

	public long getLastAlertTime (long defaultTime) {
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		return null != dataSet ?
			dataSet.getLongValue(KEY_LAST_ALERT_TIME, defaultTime)
			: defaultTime;
	}
	
	private static boolean isStringTrue(String str, boolean defValue){
		// Only null falls back to defValue; the match is case-sensitive, so "True" gives false.
		return str != null ? str.equals(STRING_TRUE) : defValue;
	}
	
	public void setAlertCeilsThermometer(double alertThermometer) {
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		if(null != dataSet){
			// Stored as text by string concatenation, e.g. 38.5 becomes "38.5", which
			// getCeilsAlertThermometer parses back.
			dataSet.setStringValue(KEY_LAST_ALERT_THERMOMETER, "" + alertThermometer);
		}
	}
	
	public double getCeilsAlertThermometer(double defaultAlertThermometer) {
		ShareDataLocal dataSet = ShareDataLocal.getInstance(context);
		if(null != dataSet){
			String data = dataSet.getStringValue(KEY_LAST_ALERT_THERMOMETER, "");
			// An empty value or an unparsable one such as "abc" falls through to the default.
			if(null != data && data.length() >= 1) {
				try{
					double thermometer = Double.parseDouble(data);
					return thermometer;
				}catch(NumberFormatException e) {
				}
			}
		}
		
		return defaultAlertThermometer;
	}
	
}
