/*
 * Stand-in for the ad SDK's game adapter (outside code, not this project's): it only keeps the
 * device id that the app log hands it.
 */
package com.bytedance.sdk.openadsdk;

public class TTGameAdapter {
    private static volatile String did;

    public static void setDid(String deviceId) {
        did = deviceId;
    }

    public static String getDid() {
        return did;
    }
}
