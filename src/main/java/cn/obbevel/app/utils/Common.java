package cn.obbevel.app.utils;

import android.content.SharedPreferences;

/**
 * Shared state and helpers of the app: the preferences every screen reads and writes.
 */
public class Common {

	public static SharedPreferences preferences;

	public static String getPreference(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void setPreference(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/** True when the string has content. */
	public static boolean strIsNull(String str) {
		return str != null && str.trim().length() > 0;
	}
}
