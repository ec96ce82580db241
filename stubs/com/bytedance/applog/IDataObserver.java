/*
 * Stand-in for the device registration service's observer interface (outside code, not this
 * project's): what a registered observer is told about the device's ids and remote settings.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String deviceId, String installId, String ssid);

    void onIdChanged(String oldDeviceId, String newDeviceId, String oldInstallId, String newInstallId,
                     String oldSsid, String newSsid);

    void onAbConfigChanged(JSONObject configJson, String message);

    void onConfigChanged(JSONObject configJson);
}
