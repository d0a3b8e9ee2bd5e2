package com.xm.utils;

import org.json.JSONObject;

/**
 * Reads a value of a server reply, or the default when the key is missing or of another kind.
 */
public class JSONUtils {

	public static int getInt(JSONObject object, String key, int defaultValue) {
		return object.optInt(key, defaultValue);
	}

	public static String getString(JSONObject object, String key, String defaultValue) {
		// optString turns a JSON null into the text "null"; isNull gives the default instead, as
		// for a missing key.
		return object.isNull(key) ? defaultValue : object.optString(key, defaultValue);
	}
}
