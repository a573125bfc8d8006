/*
 * Stores and reads string values in the private SharedPreferences file "qapush"; every call
 * reopens that file by name, so any Context of the app can be passed.
 */
package net.quavora.qapush.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values of the push client (openfireUser, pushMsgId, pushLastTime, ...) kept in its own
 * SharedPreferences file.
 */
public class Utils {

	private static final String SP_NAME = "qapush";

	public static void setSpValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk before setSpValue returns.
		editor.commit();
	}

	public static String getSpValue(Context context, String key) {
		// A missing key reads as the empty string.
		return getSpValue(context, key, "");
	}

	public static String getSpValue(Context context, String key, String defValue) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
