/*
 * Runs an in-app update for one package through UpdateManager. Update reads the installed version
 * code, or -1 when the package is absent, and asks for a version check whose answer reaches
 * checkResult. That either offers a matching APK already in the patch directory, offers a
 * download, or reports no update or too little space. A confirmed download reports to
 * downloadResult, then afterDownloadResult starts ApkInstallThread, which compares the new file's
 * signature with the running app's before installing. Results return to the UI through handler,
 * and each phase dismisses the shared updateProgress dialog before showing its own.
 */
package com.selvilix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager.AfterDownloadResult;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager.CheckVersionResult;
import com.rensaRio.rensaRioSoftwareUpdateLib.UpdateManager.DownloadResult;
import com.selvilix.ledongym.R;
import com.selvilix.ledongym.activity.LoginSelectActivity;
import com.selvilix.utils.apk.ApkInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateUtil {

	/**
	 * Activity hosting the update dialogs.
	 */
	private Activity parentActivity;

	protected String appPackageName = "-1";
	private String tag = "rensaRio-update";
	/**
	 * the application name sent with the version check
	 */
	private String appName = "-1";

	/**
	 * Only the value 1 changes behaviour: then the dismiss and acknowledge buttons of every dialog
	 * start LoginSelectActivity. The three-argument constructor leaves it 0.
	 */
	private int itemId = 0;

	private CheckVersionResult checkResult = new CheckVersionResult() {

		@Override
		public void OnReturn(boolean isNeedUpdate, long patchSize,
				String changes, String lastVersionName, int lastVersionCode) {
			// Expected location of a previously downloaded APK: the patch directory plus a fixed
			// prefix, appName and ".apk".
			String fPath = PathUtil.getiLodoPatchDir() + "rensaRio_" + appName
					+ ".apk";
			File file = new File(fPath);
			if (isNeedUpdate) {
				long availableSize = DataStorageUtils.getSDFreeSize();
				// A cached file is reused only if it parses as an APK whose versionCode equals
				// lastVersionCode; otherwise it is deleted so a fresh download follows.
				if (file.exists()) {
					PackageManager pm = parentActivity.getPackageManager();
					PackageInfo info = pm.getPackageArchiveInfo(fPath,
							PackageManager.GET_ACTIVITIES);
					if (info != null) {
						if (info.versionCode == lastVersionCode) {
							foundedNativeFile = fPath;
							showInstallDialog();
						} else {
							file.delete();
							// Uses >=, so a patch exactly as large as the free space is refused:
							// patchSize 5000 with 5000 bytes free shows shortOfDisk.
							if (patchSize >= availableSize) {
								alertFailure(parentActivity
										.getString(R.string.shortOfDisk));
							} else {
								showUpdateDialog(patchSize, changes,
										lastVersionName);
							}
						}
					} else {
						file.delete();
						if (patchSize >= availableSize) {
							alertFailure(parentActivity
									.getString(R.string.shortOfDisk));
						} else {
							showUpdateDialog(patchSize, changes,
									lastVersionName);
						}
					}
				} else {
					if (patchSize >= availableSize) {
						alertFailure(parentActivity
								.getString(R.string.shortOfDisk));
					} else {
						showUpdateDialog(patchSize, changes, lastVersionName);
					}
				}
			} else {
				Toast.makeText(parentActivity, R.string.noUpdateNecessary,
						Toast.LENGTH_LONG).show();
			}
			// The caller's callback runs after the internal dialogs are shown, whether or not an
			// update is needed.
			if (UpdateUtil.this.externalCheckResult != null) {
				UpdateUtil.this.externalCheckResult.OnReturn(isNeedUpdate,
						patchSize, changes, lastVersionName, lastVersionCode);
			}
		}

		@Override
		public void OnFailed(int errorCode) {
			Log.e(tag, "check version failed, error code is " + errorCode);
			// Only error code -1 produces a toast; other codes are just logged and forwarded.
			if (errorCode == -1) {
				Toast.makeText(parentActivity, R.string.netError,
						Toast.LENGTH_LONG).show();
			}
			if (UpdateUtil.this.externalCheckResult != null) {
				UpdateUtil.this.externalCheckResult.OnFailed(errorCode);
			}
		}
	};

	protected ProgressDialog updateProgress;

	protected int curVersionCode;

	/**
	 * Replaced on every Update call, so only the most recent caller is notified.
	 */
	private CheckVersionResult externalCheckResult;

	/**
	 * Set in checkResult just before showInstallDialog, whose confirm button installs this path.
	 */
	private String foundedNativeFile = "-1";

	private DownloadResult downloadResult = new DownloadResult() {

		@Override
		public void onProgress(int progress) {
			// Values above 100 are ignored because the dialog's maximum is 100.
			if (progress <= 100)
				updateProgress.setProgress(progress);
		}

		@Override
		public void onInterrupt() {
			// hide keeps the dialog in updateProgress; the next phase that starts dismisses it.
			updateProgress.hide();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					parentActivity);
			dialogBuilder.setMessage(R.string.downloadInterrupt);
			dialogBuilder.setTitle(R.string.notice);
			dialogBuilder.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(itemId==1){
								Intent intent = new Intent(parentActivity,LoginSelectActivity.class);
							    parentActivity.startActivity(intent);
							}
						}
					});
			dialogBuilder.setNegativeButton(R.string.button_try,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retrying reruns the whole check with an empty callback, which
							// replaces externalCheckResult, so the original caller hears nothing
							// about the retry.
							Update(new CheckVersionResult() {

								@Override
								public void OnReturn(boolean isNeedUpdate,
										long patchSize, String changes,
										String lastVersionName,
										int lastVersionCode) {

								}

								@Override
								public void OnFailed(int errorCode) {

								}
							});
						}
					});
			dialogBuilder.show();
		}

		@Override
		public void onComplete() {
			// Post-processing is requested first, then the horizontal download dialog is swapped
			// for a spinner shown while it runs.
			UpdateManager.AfterDownload(afterDownloadResult);
			if (updateProgress != null) {
				updateProgress.dismiss();
				updateProgress = null;
			}
			updateProgress = new ProgressDialog(parentActivity);
			updateProgress.setMessage(parentActivity
					.getString(R.string.updating));
			updateProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			updateProgress.setCanceledOnTouchOutside(false);
			updateProgress.show();
		}
	};
	private AfterDownloadResult afterDownloadResult = new AfterDownloadResult() {

		@Override
		public void onComplete(String lastVersionFile) {
			// An empty file path becomes code -2, which the handler shows as updatePackageError.
			if (TextUtils.isEmpty(lastVersionFile)) {
				Message msg = new Message();
				msg.what = -2;
				handler.sendMessage(msg);
			} else {
				if (updateProgress != null) {
					updateProgress.setMessage(parentActivity
							.getString(R.string.signing));
				}
				UpdateManager.dispose();
				new ApkInstallThread(lastVersionFile).start();
			}
		}
	};

	/**
	 * Messages from ApkInstallThread come here so dialog work runs on this handler's looper
	 * thread, which for the no-argument Handler constructor is the thread that created this
	 * UpdateUtil.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the progress dialog first, including code 1 from a
			// successful signature check, which shows nothing else.
			if (updateProgress != null) {
				updateProgress.dismiss();
				updateProgress = null;
			}
			switch (msg.what) {
			case -1:
				alertFailure(parentActivity.getString(R.string.signFailure));
				break;
			case -2:
				alertFailure(parentActivity
						.getString(R.string.updatePackageError));
				break;
			}
		}

	};

	public UpdateUtil(Activity activity, String appName, String packageName) {
		this.parentActivity = activity;
		this.appName = appName;
		this.appPackageName = packageName;
	}
	
	public UpdateUtil(Activity activity, String appName, String packageName,int itemId) {
		this.parentActivity = activity;
		this.appName = appName;
		this.appPackageName = packageName;
		this.itemId = itemId;
	}
	
	/**
	 * Begin to do update-check operation.
	 * 
	 */
	public void Update(CheckVersionResult _checkResult) {
		Toast.makeText(parentActivity, R.string.checking, Toast.LENGTH_LONG)
				.show();
		externalCheckResult = _checkResult;

		// "-1" is passed as the current APK path when the package is not installed, together with
		// version code -1.
		String curVersionFile = "-1";
		
		if (isInstalled(parentActivity, appPackageName)) {
			PackageManager manager = parentActivity.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(appPackageName, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
				Log.e(tag, e.getMessage());
			}
			curVersionFile = ApkInstaller.getApkSourceDir(parentActivity,
					appPackageName);
			curVersionCode = info.versionCode;

		} else {
			curVersionCode = -1;
		}

		// The answer arrives asynchronously or directly in checkResult, depending on
		// UpdateManager.
		UpdateManager.CheckVersion(appName, curVersionFile, curVersionCode,
				checkResult);
	}

	private void showUpdateDialog(long patchSize, String changes,
			String lastVersionName) {
		String sizeString = "0KB";
		int mbSize = 1024 * 1024;
		// Sizes under 1 MB are shown in KB and larger ones in MB: 524288 bytes gives "512.00KB"
		// and 3145728 bytes gives "3.00MB".
		if (patchSize < mbSize) {
			sizeString = String.format("%.2fKB", (float) patchSize / 1024);
		} else {
			sizeString = String.format("%.2fMB", (float) patchSize / mbSize);
		}
		String contentString = parentActivity.getString(
				R.string.updateContent, lastVersionName, sizeString, changes);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				parentActivity);
		dialogBuilder.setMessage(contentString);
		dialogBuilder.setTitle(R.string.notice);
		// Not cancelable, so the user must choose one of the two buttons.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.button_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Downloads into the patch directory; progress from 0 to 100 arrives in
						// downloadResult, which updates the horizontal dialog created next.
						UpdateManager.Download(PathUtil.getiLodoPatchDir(),
								downloadResult);
						if (updateProgress != null) {
							updateProgress.dismiss();
							updateProgress = null;
						}
						updateProgress = new ProgressDialog(parentActivity);
						updateProgress
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						updateProgress.setMessage(parentActivity
								.getString(R.string.loading));
						updateProgress.setCanceledOnTouchOutside(false);
						updateProgress.setMax(100);
						updateProgress.show();
					}
				});
		dialogBuilder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(itemId==1){
							Intent intent = new Intent(parentActivity,LoginSelectActivity.class);
						    parentActivity.startActivity(intent);
						}
					}
				});
		dialogBuilder.show();
	}

	private void showInstallDialog() {
		String contentString = parentActivity
				.getString(R.string.lastVersionHasFound);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				parentActivity);
		dialogBuilder.setMessage(contentString);
		dialogBuilder.setTitle(R.string.notice);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.button_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cached APK passes through the same signature check as a freshly
						// downloaded one.
						new ApkInstallThread(foundedNativeFile).start();
					}
				});
		dialogBuilder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(itemId==1){
							Intent intent = new Intent(parentActivity,LoginSelectActivity.class);
						    parentActivity.startActivity(intent);
						}
					}
				});
		dialogBuilder.show();
	}

	/**
	 * Runs off the UI thread. Installs only when both signatures are non-empty and equal. The old
	 * signature comes from this app's own package, not appPackageName. It posts 1 on a match and
	 * -1 otherwise.
	 */
	private class ApkInstallThread extends Thread {
		private String apkPath;

		private String newSign;

		private String oldSign;

		public ApkInstallThread(String _apkPath) {
			this.apkPath = _apkPath;
		}

		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			newSign = SignUtils.getUnInstalledApkSignature(parentActivity,
					new File(apkPath));
			oldSign = SignUtils.getInstalledApkSignature(parentActivity,
					parentActivity.getPackageName());
			// Logs the APK path and both signatures for diagnosis.
			Log.i("Apk", apkPath + " / " + newSign + " / " + oldSign);
			if (TextUtils.isEmpty(newSign) || TextUtils.isEmpty(oldSign)) {
				msg.what = -1;
			} else {
				if (newSign.equals(oldSign)) {
					msg.what = 1;
					ApkInstaller.installApk(parentActivity, apkPath, appPackageName);
				} else {
					msg.what = -1;
				}
			}

			handler.sendMessage(msg);
		}
	}

	/**
	 * A single-button notice; with itemId 1 its button also opens LoginSelectActivity.
	 */
	private void alertFailure(String typeString) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				parentActivity);
		dialogBuilder.setMessage(typeString);
		dialogBuilder.setTitle(R.string.notice);
		dialogBuilder.setPositiveButton(R.string.button_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(itemId==1){
							Intent intent = new Intent(parentActivity,LoginSelectActivity.class);
						    parentActivity.startActivity(intent);
						}
					}
				});
		dialogBuilder.show();
	}

	/**
	 * check In the application is installed or not
	 * 
	 * @param context
	 * @param packageName
	 *            the application of packagename
	 * @return whether installed or not
	 */
	private boolean isInstalled(Context context, String packageName) {
		// Collects the names of all installed packages and checks membership; a null list from the
		// package manager gives false.
		List<PackageInfo> pinfo = context.getPackageManager()
				.getInstalledPackages(0);
		List<String> pName = new ArrayList<String>();
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);
	}
}
