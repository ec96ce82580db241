package com.ss.union.gamecommon.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space.
 */
public class StorageUtils {

    /**
     * The space left on the external storage in MB, 0 when it can't be read.
     */
    public static long getAvailableSpaceMB() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Whole megabytes, rounded down: 1.5 MB free reads as 1.
            return stat.getAvailableBytes() / (1024L * 1024L);
        } catch (IllegalArgumentException e) {
            // StatFs throws this for a path it cannot read.
            return 0L;
        }
    }
}
