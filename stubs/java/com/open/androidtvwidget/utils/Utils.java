/*
 * Stand-in for androidtvwidget (com.open.androidtvwidget) written for this project: the library is
 * served by no registry. Only the members the app calls.
 */
package com.open.androidtvwidget.utils;

import android.os.Build;

public class Utils {
	/** The platform's API level. */
	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
