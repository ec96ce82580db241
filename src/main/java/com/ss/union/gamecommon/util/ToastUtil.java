package com.ss.union.gamecommon.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; call on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        // Toast.makeText needs a thread with a Looper, which the main thread has.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
