/*
 * Stand-in for the ad SDK's exit-install listener (outside code, not this project's).
 */
package com.bytedance.sdk.openadsdk.downloadnew.core;

public interface ExitInstallListener {
    void onExitInstall();
}
