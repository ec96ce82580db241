/*
 * Reads the current connection from the ConnectivityManager and reports it in several forms.
 * getActiveNetwork turns any failure into null, and getNetworkProfile turns a connected network
 * into a "wifi" or "mobile" profile. getAccessType, isNetworkAvailable and isWifi all derive from
 * that one profile, so a network that is not connected reads as unavailable and as not Wi-Fi.
 * getMacAddress reads the Wi-Fi service on its own and also returns null on failure.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具
 */
public class NetUtils {

    /**
     * The connection the device is using: "wifi", or "mobile" for any other.
     */
    public static class NetworkProfile {
        private final String networkType;

        NetworkProfile(String networkType) {
            this.networkType = networkType;
        }

        public String getNetworkType() {
            return networkType;
        }
    }

    /**
     * Null when the service is missing, no network is active, or the lookup throws; callers treat
     * all three the same way.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when no network is connected.
     */
    public static NetworkProfile getNetworkProfile(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network that is still connecting counts as no network.
        if (info == null || !info.isConnected()) {
            return null;
        }
        return new NetworkProfile(info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile");
    }

    public static String getAccessType(Context context) {
        NetworkProfile profile = getNetworkProfile(context);
        return profile == null ? null : profile.getNetworkType();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkProfile(context) != null;
    }

    public static boolean isWifi(Context context) {
        // With no network getAccessType returns null, and calling equals on the constant then
        // gives false instead of throwing.
        return "wifi".equals(getAccessType(context));
    }

    /**
     * The Wi-Fi MAC address, or null when the system does not give it.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            return info == null ? null : info.getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
