/*
 * Static pass-throughs to HttpHelper for bitmap loading setup, connectivity checks and sending
 * requests, plus a callback type that adds nothing to HttpUtils.HttpCallback.
 */
package com.selvilix.utils;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.util.Map;

/** 图片加载与网络请求, 由 HttpHelper 完成 */
public class DisplayUtil {

	public static void init(Context context) {
		HttpHelper.initBitmapUtils(context);
	}

	public static BitmapUtils getBitmapUtils() {
		return HttpHelper.getBitmapUtils();
	}

	public static boolean isNetworkConnected(Context context) {
		return HttpHelper.isNetworkAvailable(context);
	}

	public static void sendRequest(String url, Map<String, String> params, HttpCallback callback) {
		HttpHelper.send(url, params, callback);
	}

	public static abstract class HttpCallback extends HttpUtils.HttpCallback {
	}
}
