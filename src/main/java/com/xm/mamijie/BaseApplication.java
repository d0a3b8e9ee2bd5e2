/*
 * Application subclass that holds one Umeng share controller for the process. Screens reach it by
 * casting getApplication().
 */
package com.xm.mamijie;

import android.app.Application;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class BaseApplication extends Application {

	/**
	 * 分享服务
	 */
	public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
}
