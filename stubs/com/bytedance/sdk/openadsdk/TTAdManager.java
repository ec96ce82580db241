/*
 * Stand-in for the ad SDK's manager (outside code, not this project's): makes ad loaders and shows
 * the exit-install dialog.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.bytedance.sdk.openadsdk.downloadnew.core.ExitInstallListener;

public class TTAdManager {
    final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(config);
    }

    /**
     * A dialog needs an activity's window: with any other context nothing shows and the answer is
     * false. The listener is called once the dialog is on screen.
     */
    public boolean tryShowInstallDialogWhenExit(Context context, final ExitInstallListener listener) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return false;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("An app downloaded from an ad of " + config.appName + " is not installed yet.")
                .create();
        dialog.setOnShowListener(d -> listener.onExitInstall());
        dialog.show();
        return true;
    }
}
