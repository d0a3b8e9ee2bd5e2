/*
 * Static helpers shared by the screens: screen width in pixels, the installed app's version name
 * and code, and the dialogs for a refused sign-in. Both version getters go through getPackageInfo,
 * which returns null when the package can't be found. They then fall back to an empty name or code
 * 0. Both dialogs share one builder, whose 登录 button opens LoginActivity and whose 取消 button just
 * closes the dialog.
 */
package com.xm.mamijie;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xm.ui.LoginActivity;

/**
 * Facts about the device and the installed app, and the dialogs for a sign-in the server refused.
 */
public class AppInfomation {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 用户需登录 (error_code 406)
	 */
	public static void showDialogLogin(Activity activity) {
		showLoginDialog(activity, "您还没有登录，请先登录");
	}

	/**
	 * 账号在其他地方登录，请重新登录 (error_code 408)
	 */
	public static void showDialogError(Activity activity) {
		showLoginDialog(activity, "账号在其他地方登录，请重新登录");
	}

	private static void showLoginDialog(final Activity activity, String message) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}
}
