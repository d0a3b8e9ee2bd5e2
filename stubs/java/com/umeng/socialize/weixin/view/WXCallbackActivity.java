/*
 * Stand-in for the Umeng social share service's WXCallbackActivity, the base of the WeChat
 * callback activity: there is no WeChat client here, so it handles nothing and finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
