/*
 * Shows a goods page in a WebView, loading the URL passed as the "url" extra, with back, forward
 * and refresh controls and a progress bar hidden once a page finishes. findViewById must run
 * before initView, since initView attaches the client to the webView that findViewById finds and
 * then loads into it. The top-left button, the back control and the hardware back key all step
 * back in web history and close the activity through AppManager once there is none.
 */
package com.xm.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.R;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {

	private String url;
	private WebView webView;
	private View loging_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		PushAgent.getInstance(this).onAppStart();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ImageView iv_top_repor = (ImageView) findViewById(R.id.iv_top_repor);
		ImageView webview_back = (ImageView) findViewById(R.id.webview_back);
		ImageView webview_forward = (ImageView) findViewById(R.id.webview_forward);
		ImageView webview_refresh = (ImageView) findViewById(R.id.webview_refresh);
		webview_back.setOnClickListener(this);
		webview_forward.setOnClickListener(this);
		webview_refresh.setOnClickListener(this);
		iv_top_repor.setOnClickListener(this);
		loging_progressbar = findViewById(R.id.loging_progressbar);
		webView = (WebView) findViewById(R.id.detail_webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setDefaultTextEncodingName("utf-8");
		// Pages are always fetched from the network, never from the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Opens pages zoomed out so the page width fits the view.
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// 直接跳转不使用弹窗
		webView.setWebViewClient(new myWebClient());
		webView.loadUrl(url);
	}

	// 跳转
	class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 当界面加载完成时progressdialog消失
			loging_progressbar.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only a toast is shown; the progress bar and page are left as they are.
			Toast.makeText(DetailsActivity.this, "加载失败,请检查网络状况",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_repor:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AppManager.getInstance().killActivity(this);
			}
			break;
		case R.id.webview_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				AppManager.getInstance().killActivity(this);
			}
			break;
		case R.id.webview_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			} else {
				Toast.makeText(this, "已经最后一页", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.webview_refresh:
			webView.reload();
			break;
		default:
			break;
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With history the key is consumed by returning true; otherwise the activity is closed
			// and the key still goes on to super.onKeyDown.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				AppManager.getInstance().killActivity(this);
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("详情页面");
		MobclickAgent.onResume(this);
	}

	// 友盟统计
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("详情页面");
		MobclickAgent.onPause(this);
	}
}
