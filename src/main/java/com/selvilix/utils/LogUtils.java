/*
 * Forwards an info-level message to Android's Log under the given tag.
 */
package com.selvilix.utils;

import android.util.Log;

public class LogUtils {
    public static void logInfo(String tag, String strData) {
        Log.i(tag, strData);
    }
}
