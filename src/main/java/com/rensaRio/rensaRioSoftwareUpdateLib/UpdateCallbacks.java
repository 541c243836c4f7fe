package com.rensaRio.rensaRioSoftwareUpdateLib;

/**
 * SoftwareUpdater 子类使用的回调类型
 */
public class UpdateCallbacks {

	/** 检查更新回调 */
	public interface CheckCallback {
	}

	/** 下载回调 */
	public interface DownloadCallback {
	}

	/** 打补丁回调 */
	public interface PatchCallback {
	}
}
