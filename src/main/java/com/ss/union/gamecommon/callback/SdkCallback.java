package com.ss.union.gamecommon.callback;

/**
 * A callback that the host hands to the SDK through SdkHost.setCallbacks.
 */
public interface SdkCallback {
}
