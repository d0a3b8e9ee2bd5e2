/*
 * Stand-in for the xUtils library's BitmapUtils: display() loads an image from its url with
 * java.net.HttpURLConnection on a background thread and shows it in the ImageView on the main
 * thread, with a loading image and a failed image. Its only cache is a memory cache shared by
 * the whole process (no disk cache, no resizing, no animation, no pausing).
 */
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig;

	public BitmapUtils(Context context) {
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void display(final ImageView imageView, final String url) {
		// The tag tells a recycled view which url it shows now; an older load must not overwrite it.
		imageView.setTag(url);
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		if (url == null || url.length() == 0) {
			if (loadFailedImage != 0) {
				imageView.setImageResource(loadFailedImage);
			}
			return;
		}
		Bitmap cached = CACHE.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		final Bitmap.Config config = bitmapConfig;
		final int failedImage = loadFailedImage;
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, config);
				if (bitmap != null) {
					CACHE.put(url, bitmap);
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(imageView.getTag())) {
							return;
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failedImage != 0) {
							imageView.setImageResource(failedImage);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		CACHE.evictAll();
	}

	private static Bitmap load(String url, Bitmap.Config config) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (config != null) {
				options.inPreferredConfig = config;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
