/*
 * Connectivity check delegated to HttpHelper.isNetworkAvailable, plus a callback type that
 * inherits HttpUtils.HttpCallback unchanged.
 */
package com.selvilix.utils;

import android.content.Context;

/** 网络状态与请求回调 */
public class NetworkUtils {

	public static boolean isNetworkConnected(Context context) {
		return HttpHelper.isNetworkAvailable(context);
	}

	public static abstract class HttpCallback extends HttpUtils.HttpCallback {
	}
}
