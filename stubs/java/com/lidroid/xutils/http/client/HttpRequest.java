/*
 * Stand-in for the xUtils library's HttpRequest: only its HttpMethod enum (GET and POST),
 * which HttpUtils.send takes; it is not a request object itself.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
