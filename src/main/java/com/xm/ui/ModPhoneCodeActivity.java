/*
 * Changes the user's phone number in two steps: request a code for the new number, then post the
 * number with that code. Both requests use getParams, which adds the stored token, the platform
 * and the app version code. On success the screen sets result code 1 with the new number under
 * "phone", then closes. Error codes 406 and 408 open the sign-in dialogs from AppInfomation. Other
 * replies show the server's info text.
 */
package com.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.xm.base.BaseActivity;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;
import com.xm.utils.XSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 修改手机号:获取验证码并提交,结果返回给个人信息界面
 */
public class ModPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phones_num;
	private EditText et_phones_code;
	private BaseApplication ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_phone_code);
		initView();
		findViewById();
	}

	@Override
	protected void findViewById() {
		et_phones_num = (EditText) findViewById(R.id.et_phones_num);
		et_phones_code = (EditText) findViewById(R.id.et_phones_code);
		findViewById(R.id.bt_get_code).setOnClickListener(this);
		findViewById(R.id.bt_data_sava).setOnClickListener(this);
		findViewById(R.id.mode_phone_code_back).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		ac = (BaseApplication) getApplication();
	}

	/**
	 * The token is the one saved at sign-in. An empty string is sent if none was stored.
	 */
	private RequestParams getParams(String phone) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Phone", phone);
		params.addQueryStringParameter("Token", XSharedPreferencesUtils.getString(ac, "token", ""));
		params.addQueryStringParameter("Platform", "Android");
		// Version code as text; 0 if the package info can't be read.
		params.addQueryStringParameter("Version", AppInfomation.getVersionCode(ac) + "");
		return params;
	}

	/**
	 * 获取验证码
	 */
	private void getCode(String phone) {
		HttpUtil.getInstance().sendPOST("http://api.storefront.example/user/sendcode.html", getParams(phone), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// The server's info text is shown whatever the status. The failure text is
					// used only when info is missing.
					Toast.makeText(ac, JSONUtils.getString(object, "info", "获取验证码失败"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ac, "获取验证码失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提交新手机号和验证码
	 */
	private void PostData(final String phone, String code) {
		// Same base parameters as the code request, plus the code the user entered.
		RequestParams params = getParams(phone);
		params.addQueryStringParameter("PhoneCode", code);
		HttpUtil.getInstance().sendPOST("http://api.storefront.example/user/phone.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						// The result is set before the screen closes, so the caller receives it.
						// Code 1 is this screen's own value, not RESULT_OK, which is -1.
						setResult(1, new Intent().putExtra("phone", phone));
						Toast.makeText(ac, JSONUtils.getString(object, "info", "修改成功"), Toast.LENGTH_SHORT).show();
						AppManager.getInstance().killActivity(ModPhoneCodeActivity.this);
					} else if (JSONUtils.getInt(object, "error_code", 0) == 406) {
						// 用户需登录
						AppInfomation.showDialogLogin(ModPhoneCodeActivity.this);
					} else if (JSONUtils.getInt(object, "error_code", 0) == 408) {
						// 账号在其他地方登录，请重新登录
						AppInfomation.showDialogError(ModPhoneCodeActivity.this);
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
		// The phone is read on every click, including back, where it is not used.
		String phone = et_phones_num.getText().toString().trim();
		switch (v.getId()) {
		case R.id.mode_phone_code_back:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.bt_get_code:
			if (phone.equals("")) {
				Toast.makeText(ac, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			getCode(phone);
			break;
		case R.id.bt_data_sava:
			String code = et_phones_code.getText().toString().trim();
			// Both values are trimmed before the empty check, so input of only spaces is rejected.
			if (phone.equals("") || code.equals("")) {
				Toast.makeText(ac, "手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			PostData(phone, code);
			break;
		}
	}
}
