/*
 * Holds one xUtils HttpUtils client in a singleton and passes GET and POST requests to it with the
 * caller's parameters and string callback. Every request therefore goes through that single client
 * and its settings.
 */
package com.xm.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * One HTTP client for the whole app; replies come back on the main thread.
 */
public class HttpUtil {

	/**
	 * Built when the class loads, so getInstance needs no lock or null check.
	 */
	private static final HttpUtil instance = new HttpUtil();
	private final HttpUtils httpUtils = new HttpUtils();

	public static HttpUtil getInstance() {
		return instance;
	}

	public void sendGET(String url, RequestParams params, RequestCallBack<String> callBack) {
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, callBack);
	}

	public void sendPOST(String url, RequestParams params, RequestCallBack<String> callBack) {
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
