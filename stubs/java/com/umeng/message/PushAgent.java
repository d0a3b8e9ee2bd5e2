/*
 * Stand-in for the Umeng push service's PushAgent: onAppStart() does nothing; no device is
 * registered and no message is received.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static final PushAgent INSTANCE = new PushAgent();

	public static PushAgent getInstance(Context context) {
		return INSTANCE;
	}

	public void onAppStart() {
	}
}
