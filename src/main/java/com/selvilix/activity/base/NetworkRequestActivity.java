/*
 * Forwards HTTP requests, file downloads, network and Wi-Fi checks, and download cancellation to
 * HttpHelper static methods, passing this activity as the context where needed. Subclasses can
 * then call them as inherited methods.
 */
package com.selvilix.activity.base;

import com.selvilix.utils.HttpHelper;

import java.util.Map;

public class NetworkRequestActivity extends FoudationActivity{

	public void applyHttpRequest(String url, Map<String, String> body, HttpHelper.Callback callback) {
		HttpHelper.send(url, body, callback);
	}
	
	public void applyDownloadFile(String remoteFilePath,
			String localFileDir, boolean breakPoint, boolean update,
			HttpHelper.Callback callback) {
		HttpHelper.download2(remoteFilePath, localFileDir, breakPoint, update,
				callback);
	}
	
	public boolean checkNetWork(){
		return HttpHelper.isNetworkAvailable(this);
	}
	
	public boolean isWifiConnect(){
		return HttpHelper.isWifiConnected(this);
	}
	
	public static void cancelDownload(){
		HttpHelper.cancelDownload();
	}
}
