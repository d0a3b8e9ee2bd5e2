/*
 * Search screen that shows results as a web page. The keyword is trimmed, URL-encoded as UTF-8,
 * added to the search address and loaded in the WebView. Links clicked in the results load in the
 * same WebView. Here findViewById runs before initView, because initView sets up the WebView that
 * findViewById looks up.
 */
package com.xm.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.xm.base.BaseActivity;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 搜索界面:结果页在WebView中显示
 */
public class SeekActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_seek;
	private WebView webView_seek;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		et_seek = (EditText) findViewById(R.id.et_seek);
		webView_seek = (WebView) findViewById(R.id.webView_seek);
		findViewById(R.id.img_back).setOnClickListener(this);
		findViewById(R.id.tv_seek).setOnClickListener(this);
	}

	@Override
	protected void initView() {
		webView_seek.getSettings().setJavaScriptEnabled(true);
		webView_seek.getSettings().setDefaultTextEncodingName("utf-8");
		// 商品链接在本页面中打开
		webView_seek.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that this load has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			AppManager.getInstance().killActivity(this);
			break;
		case R.id.tv_seek:
			String keyword = et_seek.getText().toString().trim();
			if (keyword.equals("")) {
				Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Encoding turns spaces and non-ASCII text into escapes, for example a space
				// becomes "+", so the keyword stays one query value.
				webView_seek.loadUrl("http://appapi.shop.example/index/search.html?keyword=" + URLEncoder.encode(keyword, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
			break;
		}
	}
}
