/*
 * Seller settings screen that offers cache clearing, an update check, an about page, back
 * navigation and logout. initView must run first, because findViewById reads the application to
 * show the version name. Every clickable view shares one onClick that switches on the view id.
 * Logout is confirmed through a dialog before logOut runs.
 */
package com.xm.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.huz.alert.HuzAlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.xm.base.BaseActivity;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.utils.BitmapHelp;
import com.xm.utils.XSharedPreferencesUtils;

public class SellerSettingActivity extends BaseActivity implements View.OnClickListener {
    private BaseApplication application;
    private HuzAlertDialog.Builder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_seller_setting);
	PushAgent.getInstance(this).onAppStart();
	initView();
	findViewById();
    }

    @Override
    protected void findViewById() {
	TextView tv_current_code = (TextView) findViewById(R.id.tv_current_code);
	// Shows the version name with a "v" prefix, read through the application set in initView.
	tv_current_code.setText("v" + AppInfomation.getVersionName(application));
	View seller_rlayout_clearcache = findViewById(R.id.seller_rlayout_clearcache);
	View seller_rlayout_update = findViewById(R.id.seller_rlayout_update);
	View seller_rlayout_about = findViewById(R.id.seller_rlayout_about);
	seller_rlayout_clearcache.setOnClickListener(this);
	seller_rlayout_update.setOnClickListener(this);
	seller_rlayout_about.setOnClickListener(this);
	View seller_user_info_back = findViewById(R.id.seller_user_info_back);
	seller_user_info_back.setOnClickListener(this);
	Button bt_cancel_login = (Button) findViewById(R.id.bt_cancel_login);
	bt_cancel_login.setOnClickListener(this);
	// One builder is kept so the logout case can set its title, buttons and message and show it on
	// each click.
	dialogBuilder = new HuzAlertDialog.Builder(this);
    }

    @Override
    protected void initView() {
	this.application = (BaseApplication) getApplication();
    }

    /**
     * Logs the seller out by writing empty strings over six stored session keys, including the
     * token the request code sends, and then closes this screen through AppManager.
     */
    private void logOut() {
	XSharedPreferencesUtils.putString(application, "uid", "");
	XSharedPreferencesUtils.putString(application, "kind", "");
	XSharedPreferencesUtils.putString(application, "username", "");
	XSharedPreferencesUtils.putString(application, "status", "");
	XSharedPreferencesUtils.putString(application, "token", "");
	XSharedPreferencesUtils.putString(application, "expired_time", "");
	AppManager.getInstance().killActivity(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.seller_user_info_back:
	    AppManager.getInstance().killActivity(this);
	    break;
	case R.id.seller_rlayout_clearcache:
	    // Clears the cache of the BitmapUtils obtained from BitmapHelp, the same helper the
	    // product list uses to load its images.
	    BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils(this);
	    bitmapUtils.clearCache();
	    Toast.makeText(application, "清除成功", Toast.LENGTH_SHORT).show();
	    break;
	case R.id.seller_rlayout_update:
	    // forceUpdate asks the Umeng update agent to check now, and the toast is shown as soon as
	    // that call returns.
	    UmengUpdateAgent.forceUpdate(this);
	    Toast.makeText(application, "已是最新版本", Toast.LENGTH_SHORT).show();
	    break;
	case R.id.seller_rlayout_about:
	    openActivity(AboutActivity.class);
	    break;
	case R.id.bt_cancel_login:
	    dialogBuilder.setTitle("提示");
	    dialogBuilder.setMessage("确定要退出登录?");
	    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		    // The session is cleared only from the positive button; the negative button is given
		    // no listener.
		    logOut();
		}
	    });
	    dialogBuilder.setNegativeButton("取消", null);
	    dialogBuilder.show();
	    break;
	default:
	    break;
	}
    }

}
