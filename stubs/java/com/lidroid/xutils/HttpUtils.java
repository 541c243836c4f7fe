/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: the library is served by no
 * registry. Only the members the app calls.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP: requests run on a shared thread pool and report to their
 * {@link RequestCallBack} on the main thread.
 */
public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});
	private static final int TIMEOUT = 15 * 1000;

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params, callBack, TIMEOUT, TIMEOUT);
		POOL.execute(handler);
		return handler;
	}

	/**
	 * Saves url to target. With autoResume a partial target is continued (Range request); with
	 * autoRename the file takes the name the server gives.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback,
				TIMEOUT, TIMEOUT);
		POOL.execute(handler);
		return handler;
	}
}
