/*
 * Starts the bike and run game apps by explicit component, and routes game start-ups through
 * update checks. A check is skipped when one already finished on the same day and the game is
 * installed. Each finished check stores the day of the month and a year-times-twelve-plus-month
 * value in the "rensaRio_update.xml" preferences, under separate keys per game. Otherwise
 * UpdateChecker runs, and its callback launches the installed game when offline or on the first
 * download progress report. The force methods and recordAppUpdate write only "DATE_GAME", which
 * the daily skip does not read.
 */
package com.selvilix.logic.packaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.rensaRio.rensaRioSoftwareUpdateLib.callback.UpdateCallback;
import com.selvilix.utils.apk.ApkInstaller;
import com.selvilix.utils.apk.PathUtils;
import com.selvilix.utils.apk.UpdateChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Opens, checks and updates the bike and run game packages, and records the day of each update
 * check in "rensaRio_update.xml".
 */
public class GameLauncher {

	/**
	 * Starts the game's MainActivity by explicit component with the MAIN action; when the game is
	 * absent only a toast is shown.
	 */
	public static void launchBike(Activity activity) {
		if(isBikeInstalled(activity)) {
			ComponentName componentName = new ComponentName("com.rensaRio.rensaRioBike", "com.rensaRio.rensaRioBike.MainActivity");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("android.intent.action.MAIN");
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "请安装健身车游戏", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Same as launchBike, for the run package.
	 */
	public static void launchRun(Activity activity) {
		if(isRunInstalled(activity)) {
			ComponentName componentName = new ComponentName("com.rensaRio.rensaRioRun", "com.rensaRio.rensaRioRun.MainActivity");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("android.intent.action.MAIN");
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, "请安装跑步机游戏", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Delegates to ApkInstaller, unlike hasPackage below, which scans the full installed list.
	 */
	public static boolean isBikeInstalled(Context context) {
		return ApkInstaller.isPackageInstalled(context, "com.rensaRio.rensaRioBike");

	}

	public static boolean isRunInstalled(Context context) {
		return ApkInstaller.isPackageInstalled(context, "com.rensaRio.rensaRioRun");
	}

	/**
	 * Lists every installed package and tests for an exact name match; a null list yields false.
	 */
	private static boolean hasPackage(Context context, String packageName) {
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		List<String> packageNames = new ArrayList<String>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				packageNames.add(packageInfos.get(i).packageName);
			}
		}
		return packageNames.contains(packageName);
	}

	/**
	 * Returns 0 when the lookup throws, as for an absent package, so a minimum-version test treats
	 * that case as too old; the name comes from PathUtils.getBikePackageName, not the literal used
	 * elsewhere.
	 */
	public static int getBikeVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(PathUtils.getBikePackageName(), 0).versionCode;
			Log.i("VersionInfo of bike game is: ", versionCode + "");
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	public static void checkBikeUpdate(Activity activity) {
		checkUpdate(activity, "PAC_TP_G1");
	}

	public static void checkTvUpdate(Activity activity) {
		checkUpdate(activity, "TV_G3");
	}

	/**
	 * Maps the game code to its package name, and any other code leaves it null; the callback only
	 * logs isForceUpdate.
	 */
	private static void checkUpdate(final Activity activity, String gameCode) {
		String packName = null;
		if ("PAC_TP_G1".equals(gameCode)) {
			packName = PathUtils.getBikePackageName();
		} else if ("TV_G3".equals(gameCode)) {
			packName = PathUtils.getRunPackageName();
		}
		UpdateChecker updateChecker = new UpdateChecker(activity, gameCode, packName);
		updateChecker.check(new UpdateCallback() {
			@Override
			public void onCheckFinished(boolean isConnected, long versionCode, String content, String url, int isForceUpdate) {
				Log.i("GameLauncher", isForceUpdate+"------------");
			}

			@Override
			public void onDownloadProgress(int progress) {

			}
		});

	}
	
	public static void updateBikeGame(final Activity activity) {
			
		SharedPreferences sp = activity.getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
		// Day of the month only, 1 to 31; the month value below tells months apart.
		int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The day of the month and, in MONTH_GYM, the year and month are stored and compared.
		int preDate = sp.getInt("DATE_GYM", -1);
		// Year times twelve plus Calendar.MONTH, which starts at 0, so the third month of year Y
		// gives Y*12+2. The same day number in another month or year then does not match.
		int currentMonth = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
	
		// An installed bike game below version code 6 only gets the uninstall prompt. A check
		// already finished on this day and month, with the game installed, launches it directly.
		// Every other case runs the update check.
		if(hasPackage(activity, "com.rensaRio.rensaRioBike") && GameLauncher.getBikeVersionCode(activity) < 6) {
			showUninstallBikeDialog(activity);
		} else if (currentDate == preDate && currentMonth == sp.getInt("MONTH_GYM", -1) && GameLauncher.isBikeInstalled(activity)) {
			launchBike(activity);
		} else {
			new UpdateChecker(activity, "PAC_TP_G1", PathUtils.getBikePackageName())
					.check(new UpdateCallback() {
						@Override
						public void onCheckFinished(boolean isConnected, long versionCode, String content, String url, int isForceUpdate) {
							SharedPreferences sp = activity.getSharedPreferences(
									"rensaRio_update.xml", Context.MODE_PRIVATE);
							int currentDate = Calendar.getInstance().get(
									Calendar.DAY_OF_MONTH);
							SharedPreferences.Editor editor = sp.edit();
							// The day is stored after every finished check, connected or not, so
							// later calls on the same day skip the check if the game is installed.
							editor.putInt("DATE_GYM", currentDate);
							editor.putInt("MONTH_GYM", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
							editor.commit();

							// Offline, launchBike starts the game or shows its not-installed
							// toast; when connected nothing is launched here.
							if (!isConnected) {
								launchBike(activity);
							}
						}
						
						// A field of this callback object, so each new check starts with it false.
						boolean launched;

						@Override
						public void onDownloadProgress(int downloadTotal) {
							// This runs on every progress report; the package already present is
							// launched on the first one only.
							if (!launched && GameLauncher.isBikeInstalled(activity)) {
								launched = true;
								GameLauncher.launchBike(activity);
							}
						}
					});

		}
	}

	public static void forceBikeUpdate(final Activity activity) {
		checkUpdateAndSave(activity, "PAC_TP_G1", PathUtils.getBikePackageName());
	}

	public static void forceTvUpdate(final Activity activity) {
		checkUpdateAndSave(activity, "TV_G3", PathUtils.getRunPackageName());
	}
	
	/**
	 * Writes only DATE_GAME, leaving the per-game daily keys untouched. Offline, it hands over to
	 * updateBikeGame or updateRunGame, which launch directly if that game's check already ran
	 * today. When connected it only shows a toast asking for the main app to be updated first.
	 */
	private static void checkUpdateAndSave(final Activity activity, final String gameCode, String apkPath) {
		UpdateChecker updateChecker = new UpdateChecker(activity, gameCode, apkPath);
		updateChecker.check(new UpdateCallback() {
			@Override
			public void onCheckFinished(boolean isConnected, long versionCode, String content, String url, int isForceUpdate) {
				SharedPreferences sp = activity.getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
				int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("DATE_GAME", currentDate);
				editor.commit();

				if (!isConnected) {
					if ("PAC_TP_G1".equals(gameCode)) {
						updateBikeGame(activity);
					} else if ("TV_G3".equals(gameCode)) {
						updateRunGame(activity);
					}
				}else{
					Toast.makeText(activity, "请先将星跃运动升级到最新版再更新游戏", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onDownloadProgress(int downloadTotal) {

			}
		});
	}

	public static void updateRunGame(final Activity activity) {
		
		SharedPreferences sp = activity.getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
		int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The run game uses DATE_GYM_1 and MONTH_GYM_1, keeping its daily record apart from the
		// bike game's; unlike the bike path, there is no minimum-version prompt.
		int preDate = sp.getInt("DATE_GYM_1", -1);
		int currentMonth = Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH);
		
		if (currentDate == preDate && currentMonth == sp.getInt("MONTH_GYM_1", -1) && isRunInstalled(activity)) {
			launchRun(activity);
		} else {
			new UpdateChecker(activity, "TV_G3", PathUtils.getRunPackageName())
					.check(new UpdateCallback() {
						@Override
						public void onCheckFinished(boolean isConnected, long versionCode, String content, String url, int isForceUpdate) {
							SharedPreferences sp = activity.getSharedPreferences(
									"rensaRio_update.xml", Context.MODE_PRIVATE);
							int currentDate = Calendar.getInstance().get(
									Calendar.DAY_OF_MONTH);
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("DATE_GYM_1", currentDate);
							editor.putInt("MONTH_GYM_1", Calendar.getInstance().get(Calendar.YEAR) * 12 + Calendar.getInstance().get(Calendar.MONTH));
							editor.commit();
							
							if (!isConnected) {
								launchRun(activity);
							}
						}
						
						boolean launched;

						@Override
						public void onDownloadProgress(int progress) {
							// As in the bike path, only the first progress report that finds the
							// game installed launches it.
							if (!launched && GameLauncher.isRunInstalled(activity)) {
								launched = true;
								GameLauncher.launchRun(activity);
							}
						}
					});

		}
	}
	
	/**
	 * Offers one button, in the negative slot. It closes the dialog and, if the bike package is
	 * still present, opens the system uninstall screen through ACTION_DELETE on a "package:" URI.
	 */
	public static void showUninstallBikeDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("发现虚拟互动游戏有最新版本，请删除旧版本虚拟互动并升级到最新版本");
		builder.setTitle("提示");

		builder.setNegativeButton("确认删除旧版本并升级",

		new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (hasPackage(activity, "com.rensaRio.rensaRioBike")) {
					Intent localIntent = new Intent();
					localIntent.setAction("android.intent.action.DELETE");
					localIntent.setData(Uri.parse("package:com.rensaRio.rensaRioBike"));
					activity.startActivity(localIntent);
				}
			}
		});
		builder.show();
	}

	/**
	 * 检查应用是否有更新，记录更新日期
	 * 
	 * @param activity
	 */
	public static void recordAppUpdate(final Activity activity) {

		// Checks this app's own package under code "PAC_TP" and records only DATE_GAME when the
		// check finishes; nothing is launched.
		UpdateChecker updateChecker = new UpdateChecker(activity, "PAC_TP", activity.getPackageName());
		updateChecker.check(new UpdateCallback() {
			@Override
			public void onCheckFinished(boolean isConnected, long versionCode, String content, String url, int isForceUpdate) {
				SharedPreferences sp = activity.getSharedPreferences("rensaRio_update.xml", Context.MODE_PRIVATE);
				int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("DATE_GAME", currentDate);
				editor.commit();

			}
			
			@Override
			public void onDownloadProgress(int downloadTotal) {

			}
		});
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Returns "" when the name is null or empty, and also when the lookup throws, since
			// versionName keeps its starting value.
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
