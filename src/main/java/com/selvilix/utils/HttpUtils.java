/*
 * Adapts HttpHelper.Callback into a base class whose methods do nothing by default, so subclasses
 * override only the events they need.
 */
package com.selvilix.utils;

/**
 * 网络请求回调. 请求经 HttpHelper 发出, 其事件交给调用者覆写的方法:
 * 成功 onSuccess, 失败 onFailure / onError, 进度 onLoading / onProgress.
 */
public class HttpUtils {

	public static abstract class HttpCallback implements HttpHelper.Callback {

		@Override
		public void onStart(String url) {
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			onProgress(total, current, isUploading);
		}

		@Override
		public void onFailure(int error, String msg) {
			// A failure calls both error overloads in order, so a subclass that overrides both
			// receives two calls for one failure.
			onError(error, msg);
			onError(msg);
		}

		@Override
		public void onSuccess(String result) {
		}

		public void onProgress(long total, long current, boolean isUploading) {
		}

		public void onMessage(String message) {
		}

		public void onFinish(String result) {
		}

		public void onComplete(String result) {
		}

		public void onError(int error, String msg) {
		}

		public void onError(String msg) {
		}
	}
}
