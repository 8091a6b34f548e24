/*
 * Keeps a self code and a shared code in static caches, persisting them through LocalHelper and
 * loading them lazily on first read. A static flag decides which of the two getEnCode returns.
 */
package cn.meltavo.thermometer;

import android.content.Context;

public class EnCodeHelper {

	private static String TAG = EnCodeHelper.class.getSimpleName();
	private static String selfEnCode;
	private static String shareEnCode;
	private static boolean useShareEnCode = false;

	public static String getEnCode(Context context) {
		return isUseShareEnCode() ? getShareEnCode(context) : getSelfEnCode(context);
	}
	
	public static void setSelfEnCode(Context context, String enCode) {
		// Empty input is ignored, so this can never clear the stored code.
		if(!Util.isStringEmpty(enCode)) {
			selfEnCode = enCode;
			LocalHelper.storeSelfEnCode(context, enCode);
		}
	}

	public static String getSelfEnCode(Context context) {
		String enCode = selfEnCode;
		// While the stored value is also empty, every call goes back to storage.
		if (Util.isStringEmpty(enCode)){
			enCode = LocalHelper.getStoredSelfEnCode(context);
			selfEnCode = enCode;
		}
		
		return enCode;
	}
	
	
	public static String getShareEnCode(Context context) {
		// Loaded at most once, because a stored empty string is non-null and stays cached.
		if (null == shareEnCode)
			shareEnCode = LocalHelper.getStoredSharedEnCode(context);
		
		if (null == shareEnCode)
			return "";
		return shareEnCode;
	}

	public static void setShareEnCode(Context context, String shareEnCode) {
		if (null == shareEnCode)
			return ;
		
		EnCodeHelper.shareEnCode = shareEnCode;
		LocalHelper.storeSharedEnCode(context, shareEnCode);
	}

	public static void setShareEnCodeValid(boolean useShareEnCode) {
		EnCodeHelper.useShareEnCode = useShareEnCode;
	}

	public static boolean isUseShareEnCode() {
		return useShareEnCode;
	}
}
