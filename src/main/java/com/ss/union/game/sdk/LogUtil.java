/*
 * Writes SDK log messages and throwables to Android Log under one shared tag, at debug or error
 * level.
 */
package com.ss.union.game.sdk;

import android.util.Log;

public class LogUtil {
    static final String TAG = "TeaLog";
    public static boolean debug = false;

    public static void logDebug(String message, Throwable e) {
        Log.d(TAG, message, e);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, "U SHALL NOT PASS!", throwable);
    }
}
