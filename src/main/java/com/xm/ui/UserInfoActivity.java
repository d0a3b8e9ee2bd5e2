/*
 * Shows the signed-in seller's profile (name, phone, email, gender) and lets the email and gender
 * be changed. Each onResume fetches the profile by GET from the user-info endpoint and fills the
 * fields. Saving serialises a BuyerInfo into a JSON "data" parameter, POSTs it to the same
 * endpoint and closes the screen on success. Both requests send the stored token, platform and
 * version code. The phone row opens ModPhoneCodeActivity for a result, and result code 1 with a
 * "phone" extra updates the shown number.
 */
package com.xm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.dao.BuyerInfo;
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

/** 卖家端---个人信息界面
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_info_name;
	private TextView tv_info_phone;
	private EditText et_info_email;
	private RadioButton radio_man;
	private RadioButton radio_won;
	/**
	 * Application context set in initView and used for preferences, the version code and toasts,
	 * so initView must run before any request is made.
	 */
	private BaseApplication ac;
	/**
	 * Request code for the phone change screen; onActivityResult matches it.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		PushAgent.getInstance(this).onAppStart();
		// initView runs first so ac is ready; the view lookups below do not depend on it.
		initView();
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetched on every resume, so the profile also refreshes after returning from the phone
		// change screen, whose result arrives before onResume.
		shopData();
	}

	@Override
	protected void findViewById() {
		View seller_rl_phone = findViewById(R.id.seller_rl_phone);
		tv_info_name = (TextView) this.findViewById(R.id.tv_info_name);
		tv_info_phone = (TextView) this.findViewById(R.id.tv_info_phone);
		et_info_email = (EditText) this.findViewById(R.id.et_info_email);
		radio_man = (RadioButton) this.findViewById(R.id.radio_man);
		radio_won = (RadioButton) this.findViewById(R.id.radio_won);
		Button bt_info_sava = (Button) this.findViewById(R.id.bt_info_sava);
		bt_info_sava.setOnClickListener(this);
		seller_rl_phone.setOnClickListener(this);
		View seller_user_info_back = this.findViewById(R.id.seller_user_info_back);
		seller_user_info_back.setOnClickListener(this);
	}


	@Override
	protected void initView() {
		ac = (BaseApplication) this.getApplication();
	}

	/**email，性別
	 * @param data
	 */
	private void PostData(String data) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("data", data);
		// An empty token is sent when none is stored; the server's status then decides the
		// outcome.
		params.addQueryStringParameter("Token", XSharedPreferencesUtils.getString(ac, "token", ""));
      	params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation.getVersionCode(ac)+"");
		HttpUtil.getInstance().sendPOST("http://api.storefront.example/user/info.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// Status 1 means saved: the screen is closed first, and the toast, built on
					// the application context, still shows afterwards with the server's "info"
					// text or a default success message.
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						AppManager.getInstance().killActivity(UserInfoActivity.this);
						Toast.makeText(ac, JSONUtils.getString(object, "info", "修改成功"), Toast.LENGTH_SHORT).show();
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
/**
 * 获取卖家信息
 */
	private void shopData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Token", XSharedPreferencesUtils.getString(ac, "token", ""));
		params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation.getVersionCode(ac)+"");
		HttpUtil.getInstance().sendGET("http://api.storefront.example/user/info.html", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// On a non-1 status, error_code 406 opens the login dialog, 408 reports the
					// account is logged in elsewhere, and any other code changes nothing on
					// screen.
					if (JSONUtils.getInt(object, "status", 0) == 1) {
						// "return" is read with getJSONObject, so a missing or non-object value
						// throws JSONException, which the empty catch absorbs, leaving the fields
						// as they were.
						JSONObject jsonObject = object.getJSONObject("return");
						tv_info_name.setText(JSONUtils.getString(jsonObject, "UserName", ""));
						tv_info_phone.setText(JSONUtils.getString(jsonObject, "Phone", ""));
						et_info_email.setText(JSONUtils.getString(jsonObject, "Email", ""));
						// Gender "1" checks the male button; any other value, including a missing
						// one that defaults to "", checks the other button.
						if(JSONUtils.getString(jsonObject, "Gender", "").equals("1")){
							radio_man.setChecked(true);
						}else{
							radio_won.setChecked(true);
						}
					} else if (JSONUtils.getInt(object, "error_code", 0) == 406) {
						// 用户需登录
						AppInfomation.showDialogLogin(UserInfoActivity.this);
					} else if (JSONUtils.getInt(object, "error_code", 0) == 408) {
						// 账号在其他地方登录，请重新登录
						AppInfomation.showDialogError(UserInfoActivity.this);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure is only logged, and the fields keep their previous contents.
				Log.e("yzw", msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.seller_user_info_back:
			AppManager.getInstance().killActivity(UserInfoActivity.this);
			break;
		case R.id.seller_rl_phone:
			// Started for a result so the new phone number can come back through onActivityResult.
			Intent intent = new Intent(ac,ModPhoneCodeActivity.class);
        	this.startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.bt_info_sava:
			String email = et_info_email.getText().toString().trim();
			 int sex;
			// sex is 1 when the male button is checked and 2 otherwise, even if neither button is
			// checked.
			if(radio_man.isChecked()){
				sex = 1;
			}else{
				sex = 2;
			}
			/**
			 * json data转化
			 */
			BuyerInfo bi = new BuyerInfo(sex, email);
			// The JSON text of BuyerInfo goes into the "data" query parameter of the POST.
			String json_data = XJsonUtil.toJson(bi);
			PostData(json_data);
			break;
		}
	}

	//得到返回后的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Only result code 1 counts as a changed phone; any other code, such as 0 from a cancelled
		// screen, leaves the shown number unchanged.
		if (requestCode == REQUEST_CODE && resultCode == 1) {  
		String phone = data.getExtras().getString("phone");//得到新Activity 关闭后返回的数据
		tv_info_phone.setText(phone);
		}
	}
	
}
