/*
 * Holds shared constants: service host names, response keys, status strings and the integer SDK
 * version.
 */
package com.ss.union.gamecommon;

public class AppConstant {
    /**
     * Every host here is a bare host name with no scheme or path, so callers must add both when
     * building a URL.
     */
    public static final String API_HOST_API = "isub.sdk-service.example";

    public static final String API_HOST_FEED = "m.feed-service.example";

    public static final String API_HOST_I = "ib.sdk-service.example";

    public static final String API_HOST_IS = "i.sdk-service.example";

    public static final String API_HOST_OPEN = "open.sdk-service.example";

    public static final String API_HOST_SRV = "ichannel.sdk-service.example";

    public static final String KEY_DATA = "data";

    public static final String KEY_LOG_ID = "logid";

    public static final String KEY_MESSAGE = "message";

    /**
     * Integer SDK version; GameSdk.getSdkVersion returns this value.
     */
    public static final int SDK_VERSION = 134;

    public static final String STATUS_ERROR = "error";

    public static final String STATUS_SUCCESS = "success";
}
