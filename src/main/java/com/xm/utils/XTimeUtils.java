/*
 * Formats a unix-seconds string as local date and time, multiplying by 1000 for Date's
 * milliseconds. A non-numeric string makes Long.parseLong throw NumberFormatException.
 */
package com.xm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a server time, given in unix seconds.
 */
public class XTimeUtils {

	public static String getStrTimeOne(String seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	public static String getStrTimeTwo(String seconds) {
		return format("yyyy-MM-dd", seconds);
	}

	private static String format(String pattern, String seconds) {
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000L));
	}
}
