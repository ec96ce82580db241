package com.ss.union.gamecommon.util;

import android.os.Build;

/**
 * 运行环境
 */
public class SdkEnvUtils {
    private static final SdkEnvUtils INSTANCE = new SdkEnvUtils();

    public static SdkEnvUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A test environment is a system built for development (build type "eng" or "userdebug")
     * rather than a release ("user") build.
     */
    public boolean isTestEnv() {
        // Any build type other than "user", custom ones included, counts as a test environment.
        return !"user".equals(Build.TYPE);
    }
}
