/*
 * Sign-in screen. It checks that both fields are filled and posts the name and password. A reply
 * with status 1 copies six fields of its return object into shared preferences and closes the
 * screen. The stored token is what other screens send with their requests. Any other status shows
 * the server's info text, and a network failure shows a fixed message. A body that isn't JSON
 * shows nothing.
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
import com.xm.mamijie.AppManager;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;
import com.xm.utils.XSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_account;
	private EditText et_password;
	private BaseApplication ac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// initView runs first here. It sets ac, which the click handler and callbacks use.
		initView();
		findViewById();
	}

	@Override
	protected void findViewById() {
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.img_login_back).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		ac = (BaseApplication) getApplication();
	}

	private void login(String name, String password) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("UserName", name);
		params.addQueryStringParameter("Password", password);
		HttpUtil.getInstance().sendPOST("http://api.storefront.example/user/login.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						JSONObject ret = object.getJSONObject("return");
						// A missing key is stored as an empty string, so it overwrites any value
						// left from an earlier sign-in.
						String[] keys = { "uid", "kind", "username", "status", "token", "expired_time" };
						for (String key : keys) {
							XSharedPreferencesUtils.putString(ac, key, JSONUtils.getString(ret, key, ""));
						}
						Toast.makeText(ac, JSONUtils.getString(object, "info", "登录成功"), Toast.LENGTH_SHORT).show();
						// The screen closes only after the values are saved, so the screen behind
						// it can read the new token.
						AppManager.getInstance().killActivity(LoginActivity.this);
					} else {
						Toast.makeText(ac, JSONUtils.getString(object, "info", "登录失败"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(ac, "登录失败,请检查网络设置", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_login_back:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.bt_login:
			// Only the account is trimmed. The password is sent as typed, spaces included.
			String name = et_account.getText().toString().trim();
			String password = et_password.getText().toString();
			if (name.equals("") || password.equals("")) {
				Toast.makeText(ac, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			login(name, password);
			break;
		}
	}
}
