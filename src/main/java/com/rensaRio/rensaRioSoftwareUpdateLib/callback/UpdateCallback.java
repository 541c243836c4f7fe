package com.rensaRio.rensaRioSoftwareUpdateLib.callback;

/**
 * 检查更新结果回调
 */
public interface UpdateCallback {
	/**
	 * @param hasNewVersion 是否有新版本
	 * @param versionCode   新版本号
	 * @param content       更新内容
	 * @param versionName   新版本名
	 * @param isForceUpdate 是否强制更新（服务器未给出时为 0）
	 */
	void onCheckFinished(boolean hasNewVersion, long versionCode, String content, String versionName, int isForceUpdate);

	/** 下载进度（百分比） */
	void onDownloadProgress(int progress);
}
