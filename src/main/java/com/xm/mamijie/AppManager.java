package com.xm.mamijie;

import android.app.Activity;

/**
 * Closes screens for the back and close buttons.
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	public static AppManager getInstance() {
		return instance;
	}

	/**
	 * Does nothing for null or a screen already finishing, so a second tap does not finish it
	 * twice.
	 */
	public void killActivity(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
