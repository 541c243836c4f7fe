/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) written for this project: the library is served by no
 * registry. Only the members the app calls.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request running on a worker thread: GET or form POST returning the body text, or a file
 * download that can resume a partial file with a Range request. HttpURLConnection uses the JVM
 * proxy settings (http.proxyHost / https.proxyHost). Callbacks are posted to the main thread;
 * after {@link #cancel()} none is delivered.
 */
public class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final String method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callback;
	private final int connectTimeout;
	private final int readTimeout;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	/** A text request. */
	public HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callback,
			int connectTimeout, int readTimeout) {
		this(method, url, params, callback, connectTimeout, readTimeout, null, false, false);
	}

	/** A download to target. */
	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callback, int connectTimeout, int readTimeout) {
		this("GET", url, null, callback, connectTimeout, readTimeout, target, autoResume, autoRename);
	}

	private HttpHandler(String method, String url, RequestParams params, RequestCallBack<T> callback,
			int connectTimeout, int readTimeout, String target, boolean autoResume, boolean autoRename) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callback = callback;
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
	}

	/** Stops the request; no further callback is delivered. */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onStart();
			}
		});
		try {
			// Each request is made once and its reply is never cached, whereas xUtils 2 retries a
			// failed request a few times and can answer a repeated GET from its short-lived cache.
			final ResponseInfo<T> info = target == null ? request() : download();
			if (info == null)
				return;
			post(new Runnable() {
				public void run() {
					if (callback != null)
						callback.onSuccess(info);
				}
			});
		} catch (final HttpException e) {
			fail(e);
		} catch (IOException e) {
			fail(new HttpException(e));
		} catch (RuntimeException e) {
			fail(new HttpException(e));
		} finally {
			HttpURLConnection c = connection;
			if (c != null)
				c.disconnect();
		}
	}

	private void fail(final HttpException e) {
		post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onFailure(e, e.getMessage());
			}
		});
	}

	private void post(final Runnable r) {
		if (cancelled)
			return;
		MAIN.post(new Runnable() {
			public void run() {
				if (!cancelled)
					r.run();
			}
		});
	}

	private HttpURLConnection open(String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(connectTimeout);
		c.setReadTimeout(readTimeout);
		c.setRequestMethod(method);
		connection = c;
		return c;
	}

	@SuppressWarnings("unchecked")
	private ResponseInfo<T> request() throws IOException, HttpException {
		HttpURLConnection c = open(method);
		if ("POST".equals(method)) {
			byte[] body = (params == null ? "" : params.toFormBody()).getBytes("UTF-8");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.setFixedLengthStreamingMode(body.length);
			OutputStream out = c.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = c.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code, c.getResponseMessage());
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) != -1) {
			if (cancelled)
				return null;
			buf.write(b, 0, n);
		}
		in.close();
		return new ResponseInfo<T>((T) buf.toString(charset(c.getContentType())), code);
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
					return part.substring(8).replace("\"", "");
			}
		}
		return "UTF-8";
	}

	@SuppressWarnings("unchecked")
	private ResponseInfo<T> download() throws IOException, HttpException {
		File file = new File(target);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		long have = autoResume && file.exists() ? file.length() : 0;
		HttpURLConnection c = open("GET");
		if (have > 0)
			c.setRequestProperty("Range", "bytes=" + have + "-");
		int code = c.getResponseCode();
		if (code == 416 && have > 0) {
			// 请求的范围超出文件末尾：文件已经下载完整
			return new ResponseInfo<T>((T) file, code);
		}
		if (code >= 300) {
			throw new HttpException(code, c.getResponseMessage());
		}
		boolean append = code == 206 && have > 0;
		long current = append ? have : 0;
		long length = c.getContentLength();
		final long total = length < 0 ? -1 : current + length;
		InputStream in = c.getInputStream();
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] b = new byte[8192];
			int n;
			long lastReport = 0;
			while ((n = in.read(b)) != -1) {
				if (cancelled)
					return null;
				out.write(b, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (now - lastReport >= 300) {
					lastReport = now;
					loading(total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		loading(total, current);
		if (autoRename) {
			String name = fileName(c);
			if (name != null && name.length() > 0) {
				File renamed = new File(file.getParentFile(), name);
				if (!renamed.equals(file) && file.renameTo(renamed))
					file = renamed;
			}
		}
		return new ResponseInfo<T>((T) file, code);
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onLoading(total, current, false);
			}
		});
	}

	/** The file name the server gives (Content-Disposition), else the last part of the URL path. */
	private String fileName(HttpURLConnection c) {
		String cd = c.getHeaderField("Content-Disposition");
		if (cd != null) {
			int i = cd.indexOf("filename=");
			if (i >= 0)
				return cd.substring(i + 9).replace("\"", "").trim();
		}
		String path = c.getURL().getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
