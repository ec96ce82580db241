/*
 * Stand-in for the ad SDK's entry point (outside code, not this project's): init keeps the
 * settings and makes the one ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static volatile TTAdManager adManager;

    public static void init(Context context, TTAdConfig config) {
        if (config.appId == null || config.appId.length() == 0) {
            throw new IllegalArgumentException("appId can't be empty");
        }
        adManager = new TTAdManager(config);
        if (config.debug) {
            Log.d("TTAdSdk", "init appId=" + config.appId + " appName=" + config.appName + " async=" + config.asyncInit);
        }
    }

    public static TTAdManager getAdManager() {
        if (adManager == null) {
            throw new IllegalStateException("TTAdSdk.init has not been called");
        }
        return adManager;
    }
}
