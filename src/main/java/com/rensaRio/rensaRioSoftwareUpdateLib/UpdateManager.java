package com.rensaRio.rensaRioSoftwareUpdateLib;

import com.rensaRio.ilodoapkpatchlib.AndroidUpdate;
import com.rensaRio.windowsPatchLib.WindowsUpdate;

public class UpdateManager
{
	private static SoftwareUpdate updateInstance = null;

	/**
	 * 获取当前状态
	 *
	 * @return 当前状态
	 */
	public static Constants.RunningState GetCurState()
	{
		return getUpdateInstance().getCurState();
	}

	/**
	 * 检查版本号
	 *
	 * @param appName        应用程序名字
	 * @param curVersionFile 当前已有的文件名字
	 * @param curVersionCode 当前版本号
	 * @param check          检查结果
	 */
	public static boolean CheckVersion(String appName, String curVersionFile, int curVersionCode, CheckVersionResult check)
	{
		boolean ret = getUpdateInstance().checkVersion(appName, curVersionFile, curVersionCode, check);
		return ret;
	}

	/**
	 * 下载
	 *
	 * @param nativePath  下载路径
	 * @param downloadRet 返回
	 * @return 开始下载
	 */
	public static boolean Download(String nativePath, DownloadResult downloadRet)
	{
		return getUpdateInstance().download(nativePath, downloadRet);
	}

	/**
	 * 下载完成后的功能
	 *
	 * @return 是否成功
	 */
	public static boolean AfterDownload(AfterDownloadResult result)
	{
		return getUpdateInstance().afterDownload(result);
	}

	/**
	 * 下载完成后的回调
	 */
	public interface AfterDownloadResult
	{
		void onComplete(String newFilePath);
	}

	/**
	 * 下载中的回调
	 */
	public interface DownloadResult
	{
		void onComplete();

		void onInterrupt();

		void onProgress(int curProgress);
	}

	/**
	 * 检查回调
	 */
	public interface CheckVersionResult
	{
		/**
		 * 返回检查结果成功
		 *
		 * @param newestVersionSize 检查到的新版本文件大小
		 * @param versionName       版本名字
		 * @param pathName          下载路径
		 */
		void OnReturn(boolean needTorenew, long newestVersionSize, String versionName, String pathName, int updateType);

		/**
		 * 验证失败
		 *
		 * @param failType 失败类型
		 */
		void OnFailed(int failType);
	}

	private static SoftwareUpdate getUpdateInstance()
	{
		if (updateInstance == null)
		{
			if (Constants.CURRENT_PLATFORM == Constants.Platform.Android)
			{
				updateInstance = new AndroidUpdate();
			}
			else if (Constants.CURRENT_PLATFORM == Constants.Platform.Windows)
			{
				updateInstance = new WindowsUpdate();
			}
		}

		return updateInstance;
	}

	public static void dispose()
	{
		getUpdateInstance().dispose();
	}
}
