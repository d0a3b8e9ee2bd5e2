/*
 * Stand-in for the huz alert dialog library's R class: only drawable.ic_launcher, with the same
 * number as com.xm.mamijie.R.drawable.ic_launcher (the library's resource merges into the app's).
 */
package com.huz.alert;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f020050;
	}
}
