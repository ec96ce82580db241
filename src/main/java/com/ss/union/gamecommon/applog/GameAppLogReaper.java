package com.ss.union.gamecommon.applog;

import android.content.Context;

import com.ss.union.gamecommon.SdkHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's app log: the header carries the host's app id and channel besides the device's
 * details, and every part shares GameLogStore.
 */
public class GameAppLogReaper extends AppLogReaper {
    // 上报 header 保留的字段
    static final String[] HEADER_KEYS = {"aid", "channel", "package", "app_version", "version_code",
            "display_name", "os", "os_version", "os_api", "device_model", "device_brand", "brand", "rom",
            "language", "timezone", "access", "carrier", "resolution", "display_density", "density_dpi",
            "mc", "udid", "openudid", "clientudid", "sig_hash", "device_id", "install_id"};
    private static volatile GameAppLogReaper instance;
    private final SdkHost host;

    public GameAppLogReaper(Context context, SdkHost host) {
        super(context);
        this.host = host;
        // Each new reaper replaces the static one, so getInstance gives the last one constructed.
        instance = this;
    }

    /**
     * The reaper the SDK started last, or null before the SDK's init.
     */
    public static GameAppLogReaper getInstance() {
        return instance;
    }

    @Override
    protected boolean fillCommonParams(JSONObject commonParams, Context context) {
        // If the base header cannot be filled, the host's ids are not added and the failure passes
        // on.
        if (!super.fillCommonParams(commonParams, context)) {
            return false;
        }
        try {
            // Put after the base fill, so these values replace any aid or channel it set.
            commonParams.put("aid", host.getAppId());
            commonParams.put("channel", host.getChannel());
        } catch (JSONException ignored) {
        }
        return true;
    }

    @Override
    protected String[] getReaperKeys() {
        return HEADER_KEYS;
    }

    @Override
    protected SessionReaper createReaper(JSONObject params) {
        // Uses the store createStorage returns, so the reaper and its sessions share one
        // GameLogStore.
        return new SessionReaper(context, params, sessionQueue, createStorage(context));
    }

    @Override
    protected LogStore createStorage(Context context) {
        return GameLogStore.getInstance(context);
    }
}
