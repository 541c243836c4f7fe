/*
 * Combines an abstract updater base, whose subclasses supply cancel, check, download and patch
 * steps plus progress and result hooks, with static helpers that adapt the public listener
 * interfaces onto UpdateManager's callback types. Each helper wraps its listener in an anonymous
 * UpdateManager callback that forwards every argument unchanged, and returns UpdateManager's own
 * boolean.
 */
package com.rensaRio.rensaRioSoftwareUpdateLib;

import android.app.Activity;
import android.content.Context;

/**
 * 两种用法：
 * 1. 更新器基类（如 com.rensaRio.update.DefaultUpdater），子类实现检查、下载、打补丁；
 * 2. 静态接口（com.selvilix.utils.update.AppUpdater 使用），交给 UpdateManager 完成：
 *    checkVersion → UpdateManager.CheckVersion，download → Download，
 *    requestSignature → AfterDownload（返回可安装的新 APK 路径，失败为空串），release → dispose。
 */
public abstract class SoftwareUpdater {

	/**
	 * Lifecycle state shared with subclasses, initialised to NONE.
	 */
	protected Constants.RunningState runningState = Constants.RunningState.NONE;

	public abstract void cancel();

	protected abstract void onProgress(long progress);

	protected abstract void onError(boolean success, String message);

	protected abstract void onFinished(boolean result, String message);

	public abstract boolean checkForUpdate(Context context, String url, UpdateCallbacks.CheckCallback handler);

	public abstract boolean downloadUpdate(String url, String dest, int updateCode, UpdateCallbacks.DownloadCallback listener);

	public abstract boolean applyPatch(UpdateCallbacks.PatchCallback callback);

	/** 检查结果回调 */
	public interface CheckListener {
		/** -1 网络错误，其余为服务器返回的 ret */
		void onCheckFailed(int nErrCode);

		void onCheckResult(boolean hasNewVersion, long appSize, String changeLog, String versionName, int versionCode);
	}

	/** 下载回调 */
	public interface DownloadListener {
		void onProgress(int progress);

		void onDownloadInterrupted();

		void onDownloadFinished();
	}

	/** 下载后处理回调：参数为新 APK 路径，处理失败时为空串 */
	public interface SignatureListener {
		void onSignature(String apkSignature);
	}

	/**
	 * @param productType 产品（应用）名
	 * @param oldApkPath  已安装版本的 APK 路径，补丁升级时作为旧文件；未安装为 "-1"
	 * @param versionCode 已安装版本号，未安装为 -1
	 */
	public static boolean checkVersion(String productType, String oldApkPath, int versionCode, final CheckListener listener) {
		// OnReturn is relayed to onCheckResult and OnFailed to onCheckFailed with the same
		// arguments; no thread switch happens here, so the listener runs on whatever thread
		// UpdateManager calls from.
		return UpdateManager.CheckVersion(productType, oldApkPath, versionCode, new UpdateManager.CheckVersionResult() {
			@Override
			public void OnReturn(boolean needTorenew, long size, String changeLog, String versionName, int versionCode) {
				listener.onCheckResult(needTorenew, size, changeLog, versionName, versionCode);
			}

			@Override
			public void OnFailed(int failType) {
				listener.onCheckFailed(failType);
			}
		});
	}

	public static boolean download(Activity activity, String dir, final DownloadListener listener) {
		// The activity argument is not passed on; only dir reaches UpdateManager.Download, and
		// completion, interruption and progress map one-to-one onto the listener.
		return UpdateManager.Download(dir, new UpdateManager.DownloadResult() {
			@Override
			public void onComplete() {
				listener.onDownloadFinished();
			}

			@Override
			public void onInterrupt() {
				listener.onDownloadInterrupted();
			}

			@Override
			public void onProgress(int curProgress) {
				listener.onProgress(curProgress);
			}
		});
	}

	/** SoftwareUpdate 的下载线程不能中途停止，已下载的部分留作断点续传 */
	public static void cancelDownload() {
	}

	public static boolean requestSignature(final SignatureListener listener) {
		// newFilePath is passed through untouched; there is no separate failure callback, so the
		// path value alone tells success from failure.
		return UpdateManager.AfterDownload(new UpdateManager.AfterDownloadResult() {
			@Override
			public void onComplete(String newFilePath) {
				listener.onSignature(newFilePath);
			}
		});
	}

	public static void release() {
		UpdateManager.dispose();
	}
}
