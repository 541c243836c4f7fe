/*
 * Plain stand-in for Umeng analytics (com.umeng.analytics) written for this project: nothing is
 * reported anywhere; calls are logged. Only the members the app calls.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debug;

	public static void onResume(Context context) {
		if (debug)
			Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		if (debug)
			Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}
}
