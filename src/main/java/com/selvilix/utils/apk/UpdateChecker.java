/*
 * Same AppUpdater wrapping as UpdateUtils.UpdateChecker, but it reports to the update library's
 * UpdateCallback through check. A finished check calls onCheckFinished with the new-version flag,
 * version code, change log, version name and a fixed 0.
 */
package com.selvilix.utils.apk;

import android.app.Activity;

import com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater;
import com.rensaRio.rensaRioSoftwareUpdateLib.callback.UpdateCallback;
import com.selvilix.utils.update.AppUpdater;

/**
 * 游戏/应用的更新检查：由 AppUpdater 完成检查、下载、补丁、签名校验与安装，
 * 检查结果转给 UpdateCallback（检查失败时 AppUpdater 已提示，不再回调）。
 */
public class UpdateChecker {
	private AppUpdater appUpdater;

	public UpdateChecker(Activity activity, String productType, String packageName) {
		appUpdater = new AppUpdater(activity, productType, packageName);
	}

	public void check(final UpdateCallback callback) {
		appUpdater.checkUpdate(new SoftwareUpdater.CheckListener() {
			@Override
			public void onCheckFailed(int nErrCode) {
			}

			@Override
			public void onCheckResult(boolean hasNewVersion, long appSize, String changeLog, String versionName, int versionCode) {
				callback.onCheckFinished(hasNewVersion, versionCode, changeLog, versionName, 0);
			}
		});
	}
}
