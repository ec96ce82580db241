/*
 * Handles uncaught exceptions by writing the crash details from CrashReporter as a JSON file in
 * the app cache, trimming old crash files, and then passing the crash on to the previous handler.
 * It relies on static state in SessionReaper: the context, the file-name filter, and both the
 * default and the installed handler references.
 */
package com.ss.union.gamecommon.applog;

import com.ss.union.gamecommon.util.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

final class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // When there is no throwable or SessionReaper.context is still null, writing is skipped,
        // but the crash is still forwarded below.
        if (e != null && SessionReaper.context != null) {
            FileOutputStream fos = null;
            try {
                JSONObject logObject = CrashReporter.collectCrashInfo(SessionReaper.context, thread, e);
                long now = System.currentTimeMillis();
                String fileName = "ss_crash-" + now + ".log";
                File dir = new File(SessionReaper.context.getCacheDir(), "ss_crash_logs");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                fos = new FileOutputStream(file);
                fos.write(logObject.toString().getBytes());
                fos.close();
                // keep only the five newest crash logs
                File[] crashLogFiles = dir.listFiles(SessionReaper.logFilter);
                if (crashLogFiles != null && crashLogFiles.length > 5) {
                    // A reverse sort by path puts the newest file first, because the names differ
                    // only in their millisecond digits, as long as those have the same length.
                    Arrays.sort(crashLogFiles, Collections.reverseOrder());
                    for (int i = 5; i < crashLogFiles.length; ++i) {
                        crashLogFiles[i].delete();
                    }
                }
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(fos);
            }
        }
        // The comparison with SessionReaper.handler stops the handler from calling itself when it
        // was also recorded as the default.
        if (SessionReaper.defaultHandler != null && SessionReaper.defaultHandler != SessionReaper.handler) {
            SessionReaper.defaultHandler.uncaughtException(thread, e);
        }
    }

    CrashHandler() {
        super();
    }
}
