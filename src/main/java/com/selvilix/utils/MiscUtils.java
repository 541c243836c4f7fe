/*
 * Stateless helpers: they read a pixel size from a string resource, format seconds as a clock
 * string, read a channel id from the app manifest's meta-data and compute an MD5 hex digest.
 */
package com.selvilix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class MiscUtils {

	/* 获取dimen里像素的资源 */
	public static int getPixelResource(int resId, Context context) {
		int result = 0;
		String weight = context.getString(resId);
		String[] weightInt = weight.split("px");
		if (weightInt != null && weightInt.length > 0) {
			result = (int) Float.parseFloat(weightInt[0]);
		}
		return result;
	}

	
    /**
     * Under an hour gives "mm:ss" (75 gives "01:15"); otherwise "hh:mm:ss" (3725 gives
     * "01:02:05"); zero or negative gives "00:00", and 100 hours or more is capped at "99:59:59".
     */
    public static String formatDuration(int nSec) {
        String strTime = "";
        int sec = 0;
        if (nSec <= 0) {
            return "00:00";
        }
        int min = nSec / 60;
        if (min < 60) {
            sec = nSec % 60;
            strTime = padZero(min) + ":"
                    + padZero(sec);
        } else {
            int hour = min / 60;
            if (hour > 99)
                return "99:59:59";
            min = min % 60;
            sec = nSec - hour * 3600 - min * 60;
            strTime = padZero(hour) + ":"
                    + padZero(min) + ":"
                    + padZero(sec);
        }
        return strTime;
    }
    
    /**
     * Pads only 0 to 9 with a leading zero; negatives and values of 10 or more are returned as
     * they are.
     */
    private static String padZero(int hour) {
        if (hour >= 0 && hour < 10) {
            return "0" + Integer.toString(hour);
        }
        return hour + "";
    }
    
    /**
     * Returns the "UMENG_CHANNEL" meta-data string, or null for a null activity, missing meta-data
     * or any exception.
     */
    public static String getUmengChannel(Activity activity) {
        String channelKey = "UMENG_CHANNEL";
        String channelId = null;
        try {
            if (activity==null) {
                return channelId;
            }
            PackageManager packageManager = activity.getPackageManager();
            if (packageManager==null) {
                return channelId;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity
                    .getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                channelId = applicationInfo.metaData.getString(channelKey);
            }
        } catch (Exception e) {
        }
        return channelId;
    }
    
	public static String md5(String source) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(source.getBytes("UTF-8"));

			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Formatting b & 0xff with "%2h" pads one-digit values with a space, so 0x0a
				// becomes " a"; the replace below turns it into "0a", which keeps the result at 32
				// hex characters.
				sb.append(String.format("%2h", b & 0xff));
			}

			// very important!
			result = sb.toString().replace(' ', '0').toLowerCase();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Null if hashing fails, for example when source is null.
		return result;
	}
}
