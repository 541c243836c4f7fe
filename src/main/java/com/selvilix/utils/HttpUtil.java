/*
 * Contains just a callback type, inherited from HttpUtils.HttpCallback unchanged.
 */
package com.selvilix.utils;

/** 网络请求回调, 同 HttpUtils.HttpCallback */
public class HttpUtil {

	public static abstract class HttpCallback extends HttpUtils.HttpCallback {
	}
}
