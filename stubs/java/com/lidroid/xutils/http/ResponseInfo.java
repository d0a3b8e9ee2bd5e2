/*
 * Stand-in for the xUtils library's ResponseInfo: the result of a request (the body) and
 * its HTTP status code; no headers, no locale, no content details.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
