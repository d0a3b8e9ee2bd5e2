/*
 * Stand-in for the xUtils library's RequestParams: holds query string parameters only
 * (no body parameters, no files, no headers). HttpUtils puts them into the URL's query
 * string, UTF-8 URL-encoded, for GET and POST alike.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	/** The parameters as "a=1&b=2", UTF-8 URL-encoded; "" when there are none. */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : queryParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8"));
				sb.append('=');
				if (p[1] != null) {
					sb.append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
