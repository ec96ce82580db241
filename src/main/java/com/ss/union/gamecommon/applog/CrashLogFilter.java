/*
 * Matches files whose names start with "ss_crash-", the prefix CrashHandler gives each crash log.
 */
package com.ss.union.gamecommon.applog;

import java.io.File;
import java.io.FilenameFilter;

final class CrashLogFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        return filename != null && filename.startsWith("ss_crash-");
    }

    CrashLogFilter() {
        super();
    }
}
