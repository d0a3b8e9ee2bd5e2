/*
 * Stand-in for the Umeng social share service's UMImage: an image to share, given by a
 * resource id; nothing is loaded or uploaded.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}
}
