/*
 * Provides static networking helpers built on xUtils: string requests, file downloads, a per-file
 * video cache, network checks and a shared image loader. prefetchVideo decides whether a video
 * needs fetching and calls downloadVideo, which runs download2 and records the outcome as an int
 * flag under the file's base name in DataStorageUtils. getVideoPath later returns the cached file
 * only when that flag is 1. Every handler started by download2 is kept in a shared list so
 * cancelDownload can stop them all. initBitmapUtils must run before getBitmapUtils returns
 * anything but null.
 */
package com.selvilix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.selvilix.application.MineApplication;
import com.selvilix.ledongym.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpHelper {

	/**
	 * Holds the handler of the most recent download2 call; each new call overwrites it.
	 */
	private static HttpHandler downloadHandler;
	/**
	 * Every handler started by download2, guarded by its own monitor because downloads are added
	 * from callers while cancelDownload may clear the list.
	 */
	private static final List<HttpHandler> downloadHandlers = new ArrayList<HttpHandler>();
	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils() {
		return bitmapUtils;
	}
	
	/**
	 * Returns the local copy of a video only if the file exists and its flag is 1; otherwise it
	 * returns null, as it also does for a null context or an empty path.
	 */
	public static String getVideoPath(Context context,String localPlayPath){
		if(context==null || TextUtils.isEmpty(localPlayPath))
			return null;
		

		String localPath = null;
		
		DataStorageUtils storageUtils = new DataStorageUtils(context);
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/rensaRio/Gym/Video");
		
		String fileName = localPlayPath.substring(localPlayPath.lastIndexOf("/") + 1);
		String videoKey = localPlayPath.substring(localPlayPath.lastIndexOf("/") + 1, localPlayPath.lastIndexOf("."));
		localPath = dir.toString() + "/" + fileName;
		
		if(!new File(localPath).exists()||storageUtils.getInt(videoKey)!=1){
			localPath = null;
		}
		
		return localPath;
	}
	
	
	/**
	 * Downloads with autoResume on and autoRename off, so the file lands exactly at savePath and
	 * its name yields the same key that getVideoPath and prefetchVideo read.
	 */
	private static void downloadVideo(String url, final String savePath) {
		download2(url, savePath, true, false, new Callback() {

			@Override
			public void onSuccess(String result) {
				String videoKey = savePath.substring(
						savePath.lastIndexOf("/") + 1,
						savePath.lastIndexOf("."));
				DataStorageUtils storageUtils = new DataStorageUtils(MineApplication.getMineApplication().getApplicationContext());
				// Flag 1 marks a finished download; getVideoPath and prefetchVideo treat only this
				// value as a usable cached file.
				storageUtils.putInt(videoKey, 1);

			}

			@Override
			public void onStart(String url) {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onFailure(int error, String msg) {
				String videoKey = savePath.substring(
						savePath.lastIndexOf("/") + 1,
						savePath.lastIndexOf("."));
				DataStorageUtils storageUtils = new DataStorageUtils(MineApplication.getMineApplication().getApplicationContext());
				// A failed download sets the flag back to 0 so getVideoPath will not return a
				// partial file.
				storageUtils.putInt(videoKey, 0);
			}
		});

	}

	/**
	 * Returns without starting anything if url or target is empty or callback is null, so the
	 * caller then gets no callback at all.
	 */
	public static void download2(String url, String target,
			boolean autoResume, boolean autoRename, final Callback callback) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(target)
				|| callback == null)
			return;

		HttpUtils http = new HttpUtils();
		downloadHandler = http.download(url, target, autoResume, autoRename,
				new RequestCallBack<File>() {

					@Override
					public void onLoading(long total,
							long current, boolean isUploading) {
						super.onLoading(total, current, isUploading);
						callback.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(
							ResponseInfo<File> responseInfo) {
						callback.onSuccess(responseInfo.result
								.getAbsolutePath());
					}

					@Override
					public void onStart() {
						super.onStart();
						// Passes the literal "onStart" rather than the url to the callback.
						callback.onStart("onStart");
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						// Forwards only the numeric code from xUtils' HttpException, so the
						// exception object itself is dropped.
						callback.onFailure(error.getExceptionCode(), msg);
					}
				});
		// Adding to the list, besides setting downloadHandler, keeps earlier concurrent downloads
		// reachable by cancelDownload.
		synchronized (downloadHandlers) {
			downloadHandlers.add(downloadHandler);
		}
	}

	/**
	 * Sends a POST with form body parameters when parameters is non-null, even if the map is
	 * empty; a null map sends a GET. Only onSuccess and onFailure of the callback are ever called
	 * here.
	 */
	public static void send(String url, Map<String, String> parameters,
			final Callback callback) {
		if (url == null || callback == null)
			return;

		HttpUtils http = new HttpUtils();
		if (parameters != null) {
			RequestParams rps = new RequestParams();
			for (String key : parameters.keySet()) {
				rps.addBodyParameter(key, parameters.get(key));
			}
			http.send(HttpRequest.HttpMethod.POST, url, rps,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String msg) {
							callback.onFailure(error.getExceptionCode(), msg);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							callback.onSuccess(responseInfo.result);
						}
					});
		} else {
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String msg) {
							callback.onFailure(error.getExceptionCode(), msg);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							callback.onSuccess(responseInfo.result);
						}
					});
		}
	}

	/**
	 * Receives download2 and send results as plain values: the absolute saved path or response
	 * body on success, and the exception code on failure.
	 */
	public interface Callback {

		public void onLoading(long total, long current, boolean isUploading);

		public void onFailure(int error, String msg);

		public void onSuccess(String result);

		public void onStart(String url);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null) {
			// True only when there is an active network and it reports itself available; no active
			// network gives false.
			return networkInfo.isAvailable() == true ? true : false;
		} else {
			return false;
		}
	}

	/**
	 * Cancels and forgets every tracked download; the last handler is cancelled again through the
	 * field because it is also in the list.
	 */
	public static void cancelDownload() {
		synchronized (downloadHandlers) {
			for (HttpHandler handler : downloadHandlers) {
				handler.cancel();
			}
			downloadHandlers.clear();
		}
		if (downloadHandler != null) {
			downloadHandler.cancel();
			downloadHandler = null;
		}
	}

	/**
	 * Makes sure the video is cached: it repairs stale flags, returns if a valid copy exists, and
	 * otherwise downloads only on Wi-Fi with external storage present.
	 */
	public static void prefetchVideo(Context context,
			String videoPlayPath) {

		// prefetch
		if (context == null || TextUtils.isEmpty(videoPlayPath)) {
			return;
		}

		DataStorageUtils storageUtils = new DataStorageUtils(context);
		DecimalFormat df = new DecimalFormat("0.00");
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/rensaRio/Gym/Video");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String fileName = videoPlayPath.substring(videoPlayPath.lastIndexOf("/") + 1);
		String videoKey = videoPlayPath.substring(videoPlayPath.lastIndexOf("/") + 1, videoPlayPath.lastIndexOf("."));

		String videoLocalPlayPath = dir.toString() + "/" + fileName;
		
		// file is gone but still marked as downloaded: reset the mark
		if(!new File(videoLocalPlayPath).exists()&&storageUtils.getInt(videoKey)==1){
			// Resetting to 0 lets the later steps fetch the file again instead of trusting a flag
			// for a file that is gone.
			storageUtils.putInt(videoKey, 0);
		}
		
		// file exists but is marked as invalid: delete it
		if(new File(videoLocalPlayPath).exists()&&storageUtils.getInt(videoKey)==-1)
		{
			new File(videoLocalPlayPath).delete();
		}
		
		// Reached only when the file exists with flag 1, meaning nothing needs to be done.
		if (new File(videoLocalPlayPath).exists()&&storageUtils.getInt(videoKey)==1) {
		
			return;
		}
		
		if (isNetworkAvailable(context) && isWifiConnected(context)
				&& DataStorageUtils.isSDCardExist()) {
			// If the free size, divided twice by 1024, is 500 or less, the whole video directory
			// is emptied and nothing is downloaded on this call.
			long freeSpace = DataStorageUtils.getSDFreeSize() / 1024 / 1024;
			if (freeSpace <= 500) {
				DataStorageUtils.deleteFilesByDirectory(dir);
	
			} else {
				downloadVideo(videoPlayPath, videoLocalPlayPath);
			}
		}
	}

	/**
	 * True only when the active network is connected and is of type TYPE_WIFI; no active network
	 * gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		boolean isWifi = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			isWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return isWifi;
	}
	
	public static void initBitmapUtils(Context context) {

		
		// 设置缓存路径
		if (DataStorageUtils.isSDCardExist()) {
			// Puts the disk cache in "ledonImage" on external storage when a card exists,
			// otherwise under the app's internal files directory.
			bitmapUtils = new BitmapUtils(
					context, new File(
							Environment.getExternalStorageDirectory(),
							"ledonImage").getAbsolutePath(), 0.25f);
		} else {
			bitmapUtils = new BitmapUtils(context, new File(MineApplication
					.getMineApplication().getFilesDir(), "ledonImage")
					.getAbsolutePath(), 0.25f);
		}
		
		
		bitmapUtils.configDefaultLoadingImage(R.drawable.internet_loading_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.internet_loading_img);

		// Cached images expire after 24*60*60*1000 = 86,400,000 ms; connect and read time out
		// after 5,000 and 10,000 ms.
		bitmapUtils.configDefaultCacheExpiry(24 * 60 * 60 * 1000L); // 设置缓存过期时间1d
		bitmapUtils.configDefaultConnectTimeout(5 * 1000); // 设置超时时间
		bitmapUtils.configDefaultReadTimeout(10 * 1000);

	}

}
