/*
 * Starts listening for the system's close-dialogs broadcast as soon as it is built and keeps
 * listening until release. Only the home and recent-apps reasons reach the listener, and every
 * such broadcast calls it again.
 */
package com.ss.union.gamecommon.floatUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells the listener when the user leaves the game through the home or recent-apps key.
 */
class DismissWatcher extends BroadcastReceiver {

    private final Context context;
    private final DismissListener listener;

    DismissWatcher(Context context, DismissListener listener) {
        this.context = context;
        this.listener = listener;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From Android 13 a receiver registered at run time takes an explicit exported flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Other reasons for the same broadcast are ignored.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            listener.onDismiss();
        }
    }

    /**
     * Call this once per watcher. Unregistering a receiver that is no longer registered throws.
     */
    void release() {
        context.unregisterReceiver(this);
    }
}
