/*
 * Shows a web page passed in by the launching Intent inside an in-app browser with back, forward
 * and refresh controls, and reports page start and end to analytics. onCreate sets up the views
 * and WebView settings in findViewById first. initView then reads the "url" and "title" extras and
 * starts loading, so the WebView must exist before initView runs. Back actions step through the
 * WebView history and close the activity through AppManager once no history is left. The nested
 * client hides the progress view when a page finishes and shows a toast on load errors.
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
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.xm.base.BaseActivity;
import com.xm.mamijie.AppManager;
import com.xm.mamijie.R;

/**活动页面
 */
public class StartAdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Taken from the "url" extra in initView and loaded once there; reload and history moves are
	 * then handled by the WebView itself.
	 */
	private String url;
	private TextView tv_title;
	private View loging_progressbar;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startad);
        PushAgent.getInstance(this).onAppStart();
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        ImageView iv_top_repor = (ImageView) this.findViewById(R.id.iv_top_repor);
        ImageView webview_back = (ImageView) this.findViewById(R.id.webview_back);
        ImageView webview_forward = (ImageView) this.findViewById(R.id.webview_forward);
        ImageView webview_refresh = (ImageView) this.findViewById(R.id.webview_refresh);
        webview_back.setOnClickListener(this);
        webview_forward.setOnClickListener(this);
        webview_refresh.setOnClickListener(this);
        iv_top_repor.setOnClickListener(this);
        loging_progressbar = this.findViewById(R.id.loging_progressbar);
        webView = (WebView) this.findViewById(R.id.detail_webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDefaultTextEncodingName("utf-8");
        // Every load bypasses the cache, so refresh and revisits always fetch fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Pages open zoomed out to their overview so wide content fits the screen width.
        settings.setLoadWithOverviewMode(true);
    }

    @Override
    protected void initView() {
    	Intent intent = getIntent();
    	url = intent.getStringExtra("url");
    	String title = intent.getStringExtra("title");
    	tv_title.setText(title);
    	// The client is set before loadUrl so that the very first page's finish already hides the
    	// progress view and its errors already raise the toast.
    	webView.setWebViewClient(new myWebClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top-bar icon and the back button share one rule: go back in page history if any,
            // otherwise close the screen.
            case R.id.iv_top_repor:
                if(webView.canGoBack()){
                	webView.goBack();
                }else{
                	AppManager.getInstance().killActivity(this);
                }
                break;
            case R.id.webview_back:
            	if(webView.canGoBack()){
            		webView.goBack();
            	}else{
            		AppManager.getInstance().killActivity(this);
            	}
                break;
            case R.id.webview_forward:
            	// Moves forward only when history has a later entry; otherwise a short toast says
            	// this is already the last page.
            	if(webView.canGoForward()){
            		webView.goForward();
            	}else{
            		Toast.makeText(this, "已经最后一页", Toast.LENGTH_SHORT).show();
            	}
                break;
            case R.id.webview_refresh:
            	webView.reload();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the key and keeps the activity open while page history
                // remains; once history is empty the screen is closed through AppManager and the
                // event still continues to the default handler.
                if(webView.canGoBack()){
                	webView.goBack();
                	return true;
                }else{
                	AppManager.getInstance().killActivity(this);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is paired: onPageStart here matches onPageEnd in onPause under the same page
		// name.
		MobclickAgent.onPageStart("活动页面");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动页面");
		MobclickAgent.onPause(this);
	}
	
	class myWebClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This class only ever hides the indicator, so it disappears after the first page
			// finishes and stays hidden during later navigations.
			loging_progressbar.setVisibility(View.GONE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Uses the older error callback; it only shows a toast asking the user to check the
			// network and leaves the WebView as it is.
			Toast.makeText(StartAdActivity.this, "加载失败,请检查网络状况", Toast.LENGTH_SHORT).show();
		}
	}
}
