package com.xm.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * The image loader shared by the screens, so they share its cache.
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	/**
	 * Made on the first call, from the application context so it holds no screen.
	 */
	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
