/*
 * Stand-in for the huz alert dialog library's HuzAlertDialog: only its Builder, which is a plain
 * android.app.AlertDialog.Builder (no custom look).
 */
package com.huz.alert;

import android.app.AlertDialog;
import android.content.Context;

public class HuzAlertDialog {

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context);
		}
	}
}
