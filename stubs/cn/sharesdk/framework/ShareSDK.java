/*
 * Plain stand-in for the social sharing SDK, which no registry serves. Its platforms hand a share
 * to the host's share sheet (see Platform); no social service is reached.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
