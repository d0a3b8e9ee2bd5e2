package com.xm.utils;

import com.google.gson.Gson;

/**
 * Turns a data object into JSON, its field names as the keys.
 */
public class XJsonUtil {

	public static String toJson(Object object) {
		// A new Gson for each call; fields that are null are left out.
		return new Gson().toJson(object);
	}
}
