package com.ss.union.sdk.ad.callback;

import androidx.annotation.MainThread;

/**
 * Told when the ad SDK's exit-install dialog shows.
 */
public interface LGExitInstallCallback {

    /**
     * Called on the main thread, so UI work can run directly.
     */
    @MainThread
    void onExitInstall();
}
