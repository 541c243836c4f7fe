/*
 * Wraps AppUpdater for update checks and turns its CheckListener events into
 * UpdateClient.UpdateCallback calls: a failed check passes its error code to onError, and a
 * finished check passes its result to onResult. Each UpdateChecker creates one AppUpdater and
 * reuses it on every checkUpdate call.
 */
package com.selvilix.utils;

import android.app.Activity;

import com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateClient;
import com.selvilix.utils.update.AppUpdater;

/**
 * 更新检查入口
 */
public class UpdateUtils {

	/**
	 * 检查更新：由 AppUpdater 完成检查、下载、补丁、签名校验与安装，结果转给 UpdateClient.UpdateCallback
	 */
	public static class UpdateChecker {
		private AppUpdater appUpdater;

		public UpdateChecker(Activity activity, String productType, String packageName) {
			appUpdater = new AppUpdater(activity, productType, packageName);
		}

		public void checkUpdate(final UpdateClient.UpdateCallback callback) {
			appUpdater.checkUpdate(new SoftwareUpdater.CheckListener() {
				@Override
				public void onCheckFailed(int nErrCode) {
					callback.onError(nErrCode);
				}

				@Override
				public void onCheckResult(boolean hasNewVersion, long appSize, String changeLog, String versionName, int versionCode) {
					callback.onResult(hasNewVersion, versionCode, versionName, changeLog, versionCode);
				}
			});
		}
	}
}
