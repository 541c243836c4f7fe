/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: the library is served by no
 * registry. Only the members the app calls.
 */
package com.lidroid.xutils.http;

/** The outcome of a successful request: the body text (send) or the saved file (download). */
public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
