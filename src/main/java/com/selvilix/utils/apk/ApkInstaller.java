/*
 * Installs APK files and looks up installed packages. installApk reads a "devmodel" property from
 * a device file; if one exists and LoginSelectActivity.Update_Source is non-zero, it hands the
 * file to a package-installer service, otherwise it opens the system install screen. The other two
 * methods query PackageManager for installed state and the APK path.
 */
package com.selvilix.utils.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.selvilix.activity.startpage.tv.LoginSelectActivity;
import com.selvilix.utils.DataStorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ApkInstaller {
	
	/**
	 * Loads /data/devinfo.txt as a Properties file and returns its "devmodel" value; a missing or
	 * unreadable file gives null.
	 */
	private static String readDeviceModel()
	{
		String mDevStartup = null;
		
		Properties info = new Properties();
		try {
			InputStream is = new FileInputStream(new File("/data/devinfo.txt"));
			info.load(is);
			is.close();
		} catch (FileNotFoundException e) {
			return mDevStartup;
		} catch (IOException e) {
			return mDevStartup;
		}

		String model = Build.MODEL;
		mDevStartup = info.getProperty("devmodel");
		
		return mDevStartup;//returns null if not found
	}
	
	public static void installApk(Context context, String filePath, String pkgName) {
		String mDevStartup = readDeviceModel();
		
		// Both conditions are required; otherwise the standard ACTION_VIEW install below is used.
		if(LoginSelectActivity.Update_Source != 0 && mDevStartup != null) {
			Uri mPackageURI = Uri.fromFile(new File(filePath));
			Intent intent = new Intent("com.tcl.packageinstaller.service.renew.PackageInstallerService");
			intent.putExtra("uri", mPackageURI.toString());
			intent.putExtra("currentPackageName", pkgName);
			context.startService(intent);
		} else {

			if (!DataStorageUtils.isSDCardExist()) {
				try {
					// Without external storage the APK is assumed to be in internal storage, so
					// mode 604 adds read access for other users, letting the separate installer
					// app open it; a failure is only logged.
					String[] command = {"chmod", "604", filePath};
					Runtime runtime = Runtime.getRuntime();
					runtime.exec(command);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

    /**
     * Any exception from the lookup, not only a missing package, counts as not installed.
     */
    public static boolean isPackageInstalled(Context context,
            String packageName) {
        boolean installed = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

	/**
	 * Returns the installed APK's sourceDir, or null for an empty name or an unknown package.
	 */
	public static String getApkSourceDir(Context context, String packageName) {
		if(TextUtils.isEmpty(packageName)) {
			return null;
		}
		String sourceDir = null;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(packageName, 0);
			sourceDir = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sourceDir;
	}
	

}
