/*
 * Keeps one static flag that StartQRCodeActivity sets and ScanSuccess checks along with the
 * success value; LaunchThread holds a context and an activity class and builds an Intent from them
 * when run.
 */
package com.tallalix.zxing.bridge;

import android.content.Context;
import android.content.Intent;

public class StartQRCodeBridge {
    /**
     * Static and never cleared, so it stays true for every later ScanSuccess call.
     */
    private static boolean isUnityActivity=false;
	public StartQRCodeBridge() {
	}

	public static void StartQRCodeActivity() {
		isUnityActivity = true;
	}

	public static void ScanSuccess(final Boolean isSuccess, final String value) {
		if (isUnityActivity && isSuccess) {
			
		}
	}

	static class LaunchThread extends Thread {
		private Context currentActivity;
		private Class<?> qrcodeActivityClass;

		public LaunchThread(Context packageContext, Class<?> qrcodeActi_Class) {
			currentActivity = packageContext;
			qrcodeActivityClass = qrcodeActi_Class;
		}

		@Override
		public void run() {
			Intent intent = new Intent(currentActivity, qrcodeActivityClass);

		}
	}
}
