package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Random;

public class CommonUtils {
    /**
     * One shared generator; java.util.Random can be used from several threads.
     */
    private static final Random random = new Random();

    /**
     * A uniform pick in [0, bound).
     */
    public static int randomInt(int bound) {
        // bound must be positive, or nextInt throws IllegalArgumentException.
        return random.nextInt(bound);
    }

    /**
     * The video engine ships Arm libraries only: true when the device lists an Arm ABI, whatever
     * machine the code runs on.
     */
    public static boolean isSupportedCpu() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Matches both armeabi-v7a and arm64-v8a.
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the package is installed on the device.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // From Android 11, a package the app cannot see reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
