/*
 * Stores and reads strings in one private preferences file named by NAME. putString uses commit,
 * which writes synchronously, so a getString right after it sees the new value.
 */
package com.xm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's kept settings, such as the sign-in.
 */
public class XSharedPreferencesUtils {

	private static final String NAME = "config";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}
}
