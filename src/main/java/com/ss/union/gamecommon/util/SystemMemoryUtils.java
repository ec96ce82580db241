package com.ss.union.gamecommon.util;

import android.app.ActivityManager;

/**
 * 系统内存
 */
public class SystemMemoryUtils {

    /**
     * The device's total memory in bytes.
     */
    public static long getTotalMem(ActivityManager.MemoryInfo memoryInfo) {
        // memoryInfo must already be filled by ActivityManager.getMemoryInfo; a fresh MemoryInfo
        // holds 0.
        return memoryInfo.totalMem;
    }
}
