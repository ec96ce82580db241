/*
 * Wraps android.util.Log. Debug and info lines are written only while LogUtil.debug is true, and
 * warnings and errors are always written. The long-named methods forward to the short ones.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

import com.ss.union.game.sdk.LogUtil;

/**
 * SDK log; the debug switch is LogUtil.debug.
 */
public class Logger {

    public static boolean isDebug() {
        return LogUtil.debug;
    }

    public static void d(String tag, String msg) {
        // Passes a null throwable, so no stack trace is printed.
        d(tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        // The flag is read on each call, so changing LogUtil.debug takes effect at once.
        if (isDebug()) {
            Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        // Not gated by the debug switch, unlike d and i.
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
