/*
 * Stand-in for the xUtils library's ResponseInfo: the result of a request (the body); no
 * headers, no locale, no content details.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
