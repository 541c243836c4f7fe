/*
 * Holds only the callback type through which a version check reports an error code or its result.
 */
package com.rensaRio.rensaRioSoftwareUpdateLib;

/**
 * 更新客户端的回调类型
 */
public class UpdateClient {

	public interface UpdateCallback {
		/** 检查失败：-1 网络错误，其余为服务器返回的 ret */
		void onError(int code);

		/** 检查结果 */
		void onResult(boolean hasNewVersion, long versionCode, String versionName, String message, int maxVersion);
	}
}
