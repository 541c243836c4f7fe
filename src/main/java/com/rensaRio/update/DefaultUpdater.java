/*
 * A no-op SoftwareUpdater: the four hooks (cancel, onProgress, onError, onFinished) have empty
 * bodies, and each of the three operations returns false whether or not the updater is idle, so a
 * caller always sees the check, download or patch refused and no callback is ever invoked.
 */
package com.rensaRio.update;

import android.content.Context;

import com.rensaRio.rensaRioSoftwareUpdateLib.Constants;
import com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateCallbacks;

/**
 * 默认实现，不执行任何更新操作
 */
public class DefaultUpdater extends SoftwareUpdater {

	@Override
	public void cancel() {

	}

	@Override
	protected void onProgress(long progress) {

	}

	@Override
	protected void onError(boolean success, String message) {

	}

	@Override
	protected void onFinished(boolean result, String message) {

	}

	@Override
	public boolean checkForUpdate(Context context, String url, UpdateCallbacks.CheckCallback handler) {
		// runningState is inherited and never changed here; busy or idle, the result is the same
		// false.
		if (this.runningState != Constants.RunningState.NONE) {
			return false;
		}
		return false;
	}

	@Override
	public boolean downloadUpdate(String url, String dest, int updateCode, UpdateCallbacks.DownloadCallback listener) {
		if (this.runningState != Constants.RunningState.NONE) {
			return false;
		}
		return false;
	}

	@Override
	public boolean applyPatch(UpdateCallbacks.PatchCallback callback) {
		if (this.runningState != Constants.RunningState.NONE) {
			return false;
		}
		return false;
	}

}
