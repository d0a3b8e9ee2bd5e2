/*
 * Stand-in for the Umeng update service's UmengUpdateAgent: there is no update server, so
 * forceUpdate() checks nothing and does nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void forceUpdate(Context context) {
	}
}
