/*
 * Runs an in-app update through the rensaRio SoftwareUpdater library: checkUpdate reports the
 * installed version to checkVersion, and checkListener then reuses a cached APK, warns about disk
 * space or offers a download. A confirmed download feeds downloadListener, whose finish step
 * requests a signature through signListener. Verification and installation run on ApkVerifyThread,
 * which reports back through handler so the progress dialog closes and any error is shown. The
 * activity, progressDialog, apkPath and appType are shared across these callbacks, and the
 * caller's listener is kept in callback and notified after this class shows its own messages.
 */
package com.selvilix.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvilix.ledongym.R;
import com.selvilix.utils.DataStorageUtils;

import java.io.File;

public class AppUpdater {
	protected ProgressDialog progressDialog;
	/**
	 * Holds the installed versionCode from checkUpdate, or -1 when the package is absent; the
	 * dialogs test it against 1 together with the PAC_TP_G1 product type to choose download rather
	 * than update wording.
	 */
	protected int appType;
	protected String packageName = "-1";
	private Activity activity;
	/**
	 * The caller's listener, replaced on each checkUpdate call and told the outcome after the
	 * toasts or dialogs below.
	 */
	private com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.CheckListener callback;
	private String logTag = "Acme-update";
	private String productType = "-1";

	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            触发升级检查的activity
	 * @param productType
	 *            产品类型
	 * @param packageName
	 *            APP包名
	 */
	public AppUpdater(Activity activity, String productType, String packageName) {
		this.activity = activity;
		this.productType = productType;
		this.packageName = packageName;
	}

	private com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.CheckListener checkListener = new com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.CheckListener() {

		@Override
		public void onCheckFailed(int nErrCode) {
			Log.e(logTag, "check version failed, error code is " + nErrCode);
			// Error codes map to toasts: -1 network, 1 to 3 parameters, 99 server, anything else a
			// download error; the caller is told afterwards in every case.
			if (nErrCode == -1) {
				Toast.makeText(activity, R.string.netError, Toast.LENGTH_LONG)
						.show();
			} else if ((nErrCode == 1)
					|| (nErrCode == 2)
					|| (nErrCode == 3)) {
				Toast.makeText(activity, R.string.parameterError,
						Toast.LENGTH_LONG).show();
			} else if (nErrCode == 99) {
				Toast.makeText(activity, R.string.serverError,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.updateDownloadError,
						Toast.LENGTH_LONG).show();
			}
			if (callback != null) {
				callback.onCheckFailed(nErrCode);
			}
		}

		@Override
		public void onCheckResult(boolean hasNewVersion, long appSize,
				String changeLog, String versionName, int versionCode) {
			// Downloads are stored at a fixed per-product path in the patch directory, so an APK
			// left from an earlier run can be found again here.
			final String localPath = com.selvilix.utils.apk.PathUtils.getPatchDir()
					+ "rensaRio_" + productType + ".apk";
			File file = new File(localPath);
			if (hasNewVersion) {
				long sdFreeSize = DataStorageUtils.getSDFreeSize();
				if (file.exists()) {
					PackageInfo packageInfo = activity.getPackageManager()
							.getPackageArchiveInfo(localPath,
									PackageManager.GET_ACTIVITIES);
					// A file that cannot be read as a package is kept, and only the space check
					// decides what follows.
					if (packageInfo != null) {
						// A cached archive whose versionCode equals the offered one skips the
						// download and goes straight to the install prompt; a mismatched one is
						// deleted first.
						if (packageInfo.versionCode == versionCode) {
							apkPath = localPath;
							showUpdateConfirm();
						} else {
							file.delete();
							// An app size equal to the free space already counts as not enough
							// room.
							if (appSize >= sdFreeSize) {
								showAlert(activity
										.getString(R.string.shortOfDisk));
							} else {
								showDownloadDialog(appSize, changeLog,
										versionName);
							}
						}
					} else if (appSize >= sdFreeSize) {
						showAlert(activity.getString(R.string.shortOfDisk));
					} else {
						showDownloadDialog(appSize, changeLog, versionName);
					}
				} else if (appSize >= sdFreeSize) {
					showAlert(activity.getString(R.string.shortOfDisk));
				} else {
					showDownloadDialog(appSize, changeLog, versionName);
				}
			} else {
				// With no newer version, any cached APK is stale and is removed.
				if (file.exists()) {
					file.delete();
				}
				Toast.makeText(activity, R.string.noUpdateNecessary,
						Toast.LENGTH_LONG).show();
			}
			if (callback != null) {
				callback.onCheckResult(hasNewVersion, appSize, changeLog,
						versionName, versionCode);
			}
		}

	};
	/**
	 * Path of a reusable cached APK, set only in onCheckResult just before showUpdateConfirm.
	 */
	private String apkPath = "-1";
	private com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.DownloadListener downloadListener = new com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.DownloadListener() {

		@Override
		public void onProgress(int progress) {
			// The dialog's maximum is 100, so larger values are ignored.
			if (progress <= 100) {
				progressDialog.setProgress(progress);
			}
		}

		@Override
		public void onDownloadInterrupted() {
			progressDialog.dismiss();
			// 处理异常，最外面给个对话框，提醒用户下载出现问题，可以选择重新下载
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setMessage(R.string.downloadInterrupt);
			b.setTitle(R.string.notice);
			// Cancel just closes the dialog; retry reruns checkUpdate with an empty listener,
			// which replaces callback, so the original caller hears nothing about the retry.
			b.setPositiveButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});

			b.setNegativeButton(R.string.button_try,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkUpdate(new com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.CheckListener() {
								@Override
								public void onCheckResult(boolean hasNewVersion,
										long appSize, String changeLog,
										String versionName, int versionCode) {
								}

								@Override
								public void onCheckFailed(int nErrCode) {
								}

							});
						}
					});
			b.show();
		}

		@Override
		public void onDownloadFinished() {
			// Dismissing the horizontal dialog also fires the dismiss listener set in
			// showDownloadDialog, which calls cancelDownload, before a spinner is shown for the
			// signature step.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.updating));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.requestSignature(signListener);
		}

	};
	private com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.SignatureListener signListener = new com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.SignatureListener() {
		@Override
		public void onSignature(String apkSignature) {
			// An empty signature is sent as -2, so the handler closes the spinner and shows the
			// package-error alert.
			if (TextUtils.isEmpty(apkSignature)) {
				Message msg = new Message();
				msg.what = -2;
				handler.sendMessage(msg);
			} else {
				if (progressDialog != null) {
					progressDialog.setMessage(activity
							.getString(R.string.signing));
				}
				// The library is released before verification, and the received string is handed
				// to ApkVerifyThread as the path it reads and installs.
				com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.release();
				new ApkVerifyThread(apkSignature).start();
			}
		}
	};

	// 弹出是否更新对话框
	private void showUpdateConfirm() {
		String msg = activity.getString(R.string.lastVersionHasFound);
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		String title;
		if (productType.equals("PAC_TP_G1") && this.appType == 1) {
			title = activity.getString(R.string.game_download_notice);
		} else if (productType.equals("PAC_TP_G1")) {
			title = activity.getString(R.string.game_update_notice);
		} else {
			title = activity.getString(R.string.application_update_notice);
		}
		b.setTitle(title);
		b.setMessage(msg);
		b.setCancelable(false);
		b.setPositiveButton(R.string.button_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new ApkVerifyThread(apkPath).start();
					}
				});
		b.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					// Declining removes the cached APK, so the next check offers a fresh download.
					public void onClick(DialogInterface dialog, int whichButton) {
						File file = new File(com.selvilix.utils.apk.PathUtils.getPatchDir() + "rensaRio_"
								+ productType + ".apk");
						if (file.exists()) {
							file.delete();
						}
					}
				});
		b.show();
	}

	// 弹出是否更新对话框
	private void showDownloadDialog(long appSize, String changeLog,
			String versionName) {
		String size;
		String downloadMsg;
		String title;
		// Below 1 MB the size is shown in KB, otherwise in MB, both with two decimals: 524288
		// bytes gives 512.00KB and 3145728 gives 3.00MB.
		if (appSize < 1024 * 1024) {// 小于1M，以KB为单位
			float fRet = appSize / 1024f;
			size = String.format("%.2fKB", fRet);
		} else {
			float appSizeInfo = appSize;
			float fRet = appSizeInfo / 1048576;
			size = String.format("%.2fMB", fRet);
		}
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		// Only PAC_TP_G1 with appType 1 gets the short download message; every other case shows
		// version name, size and change log.
		if (productType.equals("PAC_TP_G1") && this.appType == 1) {
			downloadMsg = activity.getString(R.string.game_downloadnotice, size);
			title = activity.getString(R.string.game_download_notice);
		} else {
			downloadMsg = activity.getString(R.string.updateContent,
					versionName, size, changeLog);
			if (productType.equals("PAC_TP_G1")) {
				title = activity.getString(R.string.game_update_notice);
			} else {
				title = activity.getString(R.string.application_update_notice);
			}
		}
		b.setTitle(title);
		b.setMessage(downloadMsg);
		b.setCancelable(false);
		b.setPositiveButton(R.string.button_sure,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 开启下载
						com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater
								.download(activity, com.selvilix.utils.apk.PathUtils.getPatchDir(),
										downloadListener);
						// The old dialog is hidden rather than dismissed, so a dismiss listener on
						// it does not cancel the download just started.
						if (progressDialog != null) {
							progressDialog.hide();
							progressDialog = null;
						}
						progressDialog = new ProgressDialog(activity);
						progressDialog
								.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog
								.setMessage(activity.getString(R.string.loading));
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMax(100);
						// Any dismissal of this dialog, including the ones in
						// onDownloadInterrupted and onDownloadFinished, cancels the library
						// download.
						progressDialog
								.setOnDismissListener(new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(DialogInterface dialog) {
										com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater
												.cancelDownload();
									}
								});
						progressDialog.show();
					}
				}).setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		b.show();
	}

	private void showAlert(String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setMessage(message);
		b.setTitle(R.string.notice);
		b.setPositiveButton(R.string.button_sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		b.show();
	}

	/**
	 * Built without an explicit Looper, so it runs on the thread that constructs this AppUpdater;
	 * results from ApkVerifyThread arrive here, where -1 and -2 show an alert and 1 only closes
	 * the dialog.
	 */
	private Handler handler = new Handler() {
		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case -1:
				showAlert(activity.getString(R.string.signFailure));
				break;
			case -2:
				showAlert(activity.getString(R.string.updatePackageError));
				break;
			default:
			}
		}
	};

	/**
	 * When the package is installed, curSignature is filled from getApkSourceDir and appType from
	 * its versionCode; otherwise curSignature stays "-1" and appType becomes -1 before
	 * checkVersion is called.
	 */
	public void checkUpdate(com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.CheckListener checkListener) {
		Toast.makeText(activity, R.string.checking, Toast.LENGTH_LONG).show();
		this.callback = checkListener;
		String curSignature = "-1";
		if (com.selvilix.utils.apk.ApkInstaller.isPackageInstalled(activity, packageName)) {
			PackageManager manager = activity.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = manager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.e(logTag, e.getMessage());
			}
			curSignature = com.selvilix.utils.apk.ApkInstaller.getApkSourceDir(
					activity, packageName);
			appType = packageInfo.versionCode;
		} else {
			appType = -1;
		}
		com.rensaRio.rensaRioSoftwareUpdateLib.SoftwareUpdater.checkVersion(productType, curSignature,
				appType, this.checkListener);
	}

	/**
	 * Checks the signature and installs the APK away from the handler's thread.
	 */
	private class ApkVerifyThread extends Thread {
		private String installedSignature;
		private String apkPath;
		private String apkSignature;

		public ApkVerifyThread(String apkPath) {
			this.apkPath = apkPath;
		}

		public void run() {
			super.run();
			Message msg = new Message();
			// An installed app must share the new APK's signature, both non-empty, before
			// installApk runs, and a mismatch sends -1 for the signature-failure alert; with no
			// installed app, installation goes ahead without a comparison.
			if (com.selvilix.utils.apk.ApkInstaller.isPackageInstalled(activity, packageName)) {
				apkSignature = com.selvilix.utils.apk.SignatureUtils.getApkSignature(
						activity, new File(apkPath));
				installedSignature = com.selvilix.utils.apk.SignatureUtils.getInstalledSignature(
						activity, packageName);
				Log.i("Apk", apkPath + " / " + apkSignature + " / "
						+ installedSignature);
				if (!TextUtils.isEmpty(apkSignature)
						&& !TextUtils.isEmpty(installedSignature)
						&& apkSignature.equals(installedSignature)) {
					msg.what = 1;
					com.selvilix.utils.apk.ApkInstaller.installApk(activity,
							apkPath, packageName);
					// 安装新应用
				} else {
					msg.what = -1;
				}
			} else {
				msg.what = 1;
				com.selvilix.utils.apk.ApkInstaller.installApk(activity, apkPath,
						packageName);
				// 安装新应用
			}
			// The handler closes the progress dialog for every outcome, success included.
			handler.sendMessage(msg);
		}
	}
}
