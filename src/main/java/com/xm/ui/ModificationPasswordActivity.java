/*
 * Password change screen. It requires all three fields and checks that the two new entries match.
 * It then posts the old and new passwords, turned into JSON through ChangePw, as one "data"
 * parameter, along with the stored token, platform and version code. Status 1 closes the screen.
 * Error codes 406 and 408 open the sign-in dialogs, and other replies show the server's info text.
 */
package com.xm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.xm.base.BaseActivity;
import com.xm.dao.ChangePw;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;
import com.xm.utils.XJsonUtil;
import com.xm.utils.XSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 修改密码界面
 */
public class ModificationPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_old_pw;
	private EditText et_new_pw;
	private EditText et_new_ok_pw;
	private BaseApplication ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modification_password);
		initView();
		findViewById();
	}

	@Override
	protected void findViewById() {
		et_old_pw = (EditText) findViewById(R.id.et_old_pw);
		et_new_pw = (EditText) findViewById(R.id.et_new_pw);
		et_new_ok_pw = (EditText) findViewById(R.id.et_new_ok_pw);
		findViewById(R.id.bt_seller_sava).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		ac = (BaseApplication) getApplication();
	}

	private void PostData(String data) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		params.addQueryStringParameter("Token", XSharedPreferencesUtils.getString(ac, "token", ""));
		params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation.getVersionCode(ac) + "");
		HttpUtil.getInstance().sendPOST("http://api.storefront.example/user/password.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Status is checked first, so error_code matters only when status is not 1. A
					// missing error_code reads as 0 and falls through to the generic failure
					// message.
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						Toast.makeText(ac, JSONUtils.getString(object, "info", "修改成功"), Toast.LENGTH_SHORT).show();
						AppManager.getInstance().killActivity(ModificationPasswordActivity.this);
					} else if (JSONUtils.getInt(object, "error_code", 0) == 406) {
						// 用户需登录
						AppInfomation.showDialogLogin(ModificationPasswordActivity.this);
					} else if (JSONUtils.getInt(object, "error_code", 0) == 408) {
						// 账号在其他地方登录，请重新登录
						AppInfomation.showDialogError(ModificationPasswordActivity.this);
					} else {
						Toast.makeText(ac, JSONUtils.getString(object, "info", "修改失败"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ac, "修改失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.bt_seller_sava:
			// The passwords are not trimmed, so spaces count. "abc " and "abc" differ and are
			// rejected as not matching.
			String oldPw = et_old_pw.getText().toString();
			String newPw = et_new_pw.getText().toString();
			String newOkPw = et_new_ok_pw.getText().toString();
			if (oldPw.equals("") || newPw.equals("") || newOkPw.equals("")) {
				Toast.makeText(ac, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// This check is done on the client only. The server receives just the old and the new
			// password.
			if (!newPw.equals(newOkPw)) {
				Toast.makeText(ac, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			PostData(XJsonUtil.toJson(new ChangePw(oldPw, newPw)));
			break;
		}
	}
}
