/*
 * Wraps one private SharedPreferences file behind a shared instance made from the application
 * context, with typed getters that fall back to the given default and setters that write each
 * value at once.
 */
package cn.meltavo.wall.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store over the application's SharedPreferences.
 */
public class ShareDataLocal {

	private static final String PREFS_NAME = "share_data_local";
	/**
	 * Shared by all callers; getInstance replaces it whenever the application context differs.
	 */
	private static ShareDataLocal instance;

	private final Context appContext;
	private final SharedPreferences preferences;

	private ShareDataLocal(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The instance belongs to the application context it was made from.
	 */
	public static synchronized ShareDataLocal getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A reference comparison: a different application context, such as a fresh application
		// object, discards the old instance and its preferences handle.
		if (instance == null || instance.appContext != appContext) {
			instance = new ShareDataLocal(appContext);
		}
		return instance;
	}

	public String getStringValue(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setStringValue(String key, String value) {
		// commit writes synchronously and its success result is dropped; each setter edits one key
		// per call.
		preferences.edit().putString(key, value).commit();
	}

	public long getLongValue(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void setLongValue(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
