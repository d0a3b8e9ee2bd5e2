package com.xm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file cache under the app's cache folder, one folder per cache name and one file per key, so a
 * reply kept online can be shown offline, after a restart too.
 */
public class ACache {

	private final File dir;

	/**
	 * Creates the folder and any missing parents here, so put only has to create the file.
	 */
	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	/**
	 * Each cache name is its own folder under the app's cache directory; a key is used as the file
	 * name as it stands.
	 */
	public static ACache get(Context context, String cacheName) {
		return new ACache(new File(context.getCacheDir(), cacheName));
	}

	public void put(String key, JSONObject value) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, key));
			try {
				out.write(value.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	public JSONObject getAsJSONObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length on disk.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				// A read may return fewer bytes than asked, so loop until the buffer is full or
				// the stream ends early.
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				// Decode only the bytes actually read, in the UTF-8 that put writes.
				return new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable file counts as a miss, the same as no file.
			return null;
		} catch (JSONException e) {
			// A file that is not a JSON object also gives null.
			return null;
		}
	}
}
