/*
 * Static pass-throughs to the totals of a Debug.MemoryInfo. A null argument throws
 * NullPointerException.
 */
package com.ss.union.gamecommon.util;

import android.os.Debug;

/**
 * 进程内存: the totals of a Debug.MemoryInfo, in kilobytes.
 */
public class MemoryInfoUtils {

    public static int getTotalPrivateClean(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getTotalPrivateClean();
    }

    public static int getTotalSharedClean(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getTotalSharedClean();
    }

    /**
     * The proportional set size of pages that can be swapped out.
     */
    public static int getTotalSwappablePss(Debug.MemoryInfo memoryInfo) {
        return memoryInfo.getTotalSwappablePss();
    }
}
