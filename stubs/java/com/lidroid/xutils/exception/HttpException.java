/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: the library is served by no
 * registry. Only the members the app calls.
 */
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status code (0 when no response arrived) and its message. */
public class HttpException extends Exception {
	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
		this.exceptionCode = 0;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
