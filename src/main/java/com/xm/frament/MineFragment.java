/*
 * Shows the account page: on each resume it reads the saved "token" preference to choose between a
 * logged-in state (name shown, login button hidden, unread-message check sent) and a logged-out
 * prompt. Taps on its rows and top icons open other screens. The inflated view and the application
 * reference are set up once in onCreateView and reused when the view is recreated, so init and
 * findView have run before onResume touches the widgets. The login button, feedback row and
 * settings icon open without a token; every other destination needs a non-empty one.
 */
package com.xm.frament;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.xm.base.BaseFragment;
import com.xm.custom.CustomScrollView;
import com.xm.mamijie.AppInfomation;
import com.xm.mamijie.BaseApplication;
import com.xm.mamijie.R;
import com.xm.ui.LoginActivity;
import com.xm.ui.ModificationPasswordActivity;
import com.xm.ui.SellerManagerActivity;
import com.xm.ui.SellerSettingActivity;
import com.xm.ui.UserInfoActivity;
import com.xm.ui.UserMessageActivity;
import com.xm.utils.HttpUtil;
import com.xm.utils.JSONUtils;
import com.xm.utils.XSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Application object set in init; every preference read and toast uses it as the Context, so
	 * it must exist before onResume runs.
	 */
	private BaseApplication ac;
	private Button mine_login_button;
	private View inflate, mine_rlayout_integral;
	private TextView tv_mine_buyer_name;
	private ImageView icon_info;

	/**
	 * Stores the index twice: in the arguments Bundle, which Android keeps with the fragment, and
	 * on the instance through setIndex.
	 */
	public static BaseFragment newInstance(int index) {
		BaseFragment fragment = new MineFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		fragment.setArguments(args);
		fragment.setIndex(index);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once per fragment instance; later calls return the same view
		// after detaching it from its old parent, because Android throws when adding a view that
		// still has a parent.
		if (inflate == null) {
			inflate = inflater.inflate(R.layout.fragment_mine, null);
			init();
			findView();

		} else {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		}

		return inflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("个人中心");
		// A missing token reads as the default "", which means logged out; the check runs on every
		// resume so the page reflects logins or logouts made in other screens.
		if (!XSharedPreferencesUtils.getString(ac, "token", "").equals("")) {
			getData();
			mine_login_button.setVisibility(View.GONE);
			tv_mine_buyer_name.setText(XSharedPreferencesUtils.getString(ac, "username", ""));
		} else {
			mine_login_button.setVisibility(View.VISIBLE);
			tv_mine_buyer_name.setText("您还没有登录哦!");
			// When logged out, the unread badge is hidden and no request is sent.
			icon_info.setVisibility(View.GONE);
		}

	}

	/**
	 * Asks the server whether there are new messages, sending the token, the fixed platform name
	 * and the numeric version code as query parameters; the reply only toggles icon_info.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("Token",
				XSharedPreferencesUtils.getString(ac, "token", ""));
		params.addQueryStringParameter("Platform", "Android");
		params.addQueryStringParameter("Version", AppInfomation
				.getVersionCode(ac) + "");
		HttpUtil.getInstance().sendGET(
				"http://appapi.shop.example/message/isnew.html", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject object = new JSONObject(
									responseInfo.result);
							// Only a reply with status 1 changes the badge; any other status, or a
							// body that fails to parse, leaves it as it was. Example: status 1
							// with count 3 shows the badge, status 1 with count 0 hides it.
							if (JSONUtils.getInt(object, "status", 0) == 1) {
								int msgcount = JSONUtils.getInt(object,
										"count", 0);
								if (msgcount > 0) {
									icon_info.setVisibility(View.VISIBLE);
								} else {
									icon_info.setVisibility(View.GONE);
								}
							}
						} catch (JSONException e) {

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request hides the badge instead of leaving an earlier one
						// visible.
						icon_info.setVisibility(View.GONE);
						Log.e("mmj", msg);

					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so the analytics page timing covers only the period
		// the page is visible.
		MobclickAgent.onPageEnd("个人中心");
	}

	private void init() {
		ac = (BaseApplication) getActivity().getApplication();

	}

	private void findView() {
		ImageView mBackgroundImageView = (ImageView) inflate.findViewById(R.id.personal_background_image);
		CustomScrollView mScrollView = (CustomScrollView) inflate.findViewById(R.id.personal_scrollView);
		mScrollView.setImageView(mBackgroundImageView);
		mine_login_button = (Button) 
				inflate.findViewById(R.id.mine_login_button);
		mine_login_button.setOnClickListener(this);
		View mine_rlayout_info = inflate.findViewById(R.id.mine_rlayout_info), 
				mine_rlayout_fund = inflate.findViewById(R.id.mine_rlayout_fund),
				mine_rlayout_password = inflate.findViewById(R.id.mine_rlayout_password), 
				mine_rlayout_feedback = inflate.findViewById(R.id.mine_rlayout_feedback);
		mine_rlayout_integral = inflate.findViewById(R.id.mine_rlayout_integral);
		mine_rlayout_info.setOnClickListener(this);
		mine_rlayout_fund.setOnClickListener(this);
		mine_rlayout_password.setOnClickListener(this);
		mine_rlayout_integral.setOnClickListener(this);
		mine_rlayout_feedback.setOnClickListener(this);
		tv_mine_buyer_name = (TextView) inflate.findViewById(R.id.tv_mine_buyer_name);
		icon_info = (ImageView) inflate.findViewById(R.id.icon_info);
		
		
		ImageView iv_top_right_setting = (ImageView) inflate.findViewById(R.id.iv_top_right_setting);
		ImageView iv_top_left_message = (ImageView) inflate.findViewById(R.id.iv_top_left_message);
		iv_top_right_setting.setOnClickListener(this);
		iv_top_left_message.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; each guarded case shows a short toast and returns, without
		// opening the screen, when the token is empty.
		switch (v.getId()) {
		case R.id.mine_login_button:// 登录界面
			openActivity(LoginActivity.class);
			break;
		case R.id.mine_rlayout_info:// 个人资料
			if (XSharedPreferencesUtils.getString(ac, "token", "").equals("")) {
				Toast.makeText(ac, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			openActivity(UserInfoActivity.class);
			break;
		// The fund row opens ModificationPasswordActivity, while the password row below opens
		// UserMessageActivity, the same screen as the top-left message icon.
		case R.id.mine_rlayout_fund:// 修改密码
			if (XSharedPreferencesUtils.getString(ac, "token", "").equals("")) {
				Toast.makeText(ac, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			openActivity(ModificationPasswordActivity.class);
			break;
		case R.id.mine_rlayout_password:// 消息
			if (XSharedPreferencesUtils.getString(ac, "token", "").equals("")) {
				Toast.makeText(ac, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			openActivity(UserMessageActivity.class);
			break;
		case R.id.mine_rlayout_integral:// 卖家中心
			if (XSharedPreferencesUtils.getString(ac, "token", "").equals("")) {
				Toast.makeText(ac, "请先登录", Toast.LENGTH_SHORT).show();
				return;
			}
			openActivity(SellerManagerActivity.class);
			break;
		case R.id.mine_rlayout_feedback:// 帮助与反馈
			// Feedback goes through the Umeng feedback agent and needs no login.
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
			break;
			
	 case R.id.iv_top_left_message:
		// 消息
		if (XSharedPreferencesUtils.getString(ac, "token", "").equals("")) {
			Toast.makeText(ac, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		openActivity(UserMessageActivity.class);
		break;
	case R.id.iv_top_right_setting:
		// 设置
		openActivity(SellerSettingActivity.class);
		break;

	 default:
			break;
		}
	}
}
