package com.ss.union.gamecommon.util;

import java.io.File;

/**
 * Deletes files.
 */
public class h {

    /**
     * Deletes the file at path; false when there is none or it stays.
     */
    public static boolean a(String path) {
        return !StringUtils.isEmpty(path) && new File(path).delete();
    }
}
