/*
 * Stand-in for the Umeng social share service's UMImage: an image to share, given by a
 * resource id; it only keeps the id (nothing is loaded or uploaded).
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
