/*
 * Reads the first signing certificate as a char string, either from an APK file on disk or from an
 * installed package, so the two results can be compared.
 */
package com.selvilix.utils.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.List;

public class SignatureUtils {

    /**
     * Returns "" for a null or missing file, an unparsable archive, or an archive with no
     * signatures.
     */
    public static String getApkSignature(Context ctx,File file) {
    	if(file==null||!file.exists())
    		return "";
    	
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = pm
                .getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (packageInfo != null && packageInfo.signatures != null
                && packageInfo.signatures.length > 0) {
            return packageInfo.signatures[0].toCharsString();
        }

        return "";
    }

    /**
     * Scans all installed packages for an exact name match; returns null when none matches.
     */
    public static String getInstalledSignature(Context ctx, String packageName) {

        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        for (PackageInfo info : packageInfos) {
            if (info.packageName.equals(packageName)) {
                return info.signatures[0].toCharsString();
            }
        }

        return null;
    }
}
