package sdk.lite.core.feature.log;

import android.util.Log;

/**
 * Feature log of the light game SDK: each line names the feature it comes from.
 */
public class LightLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Logs at info level, the same as i.
     */
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String feature, String msg) {
        // Feature "record" and message "start" log as "[record] start".
        Log.i(tag, "[" + feature + "] " + msg);
    }

    public static void logFeature(String tag, String feature, String msg) {
        log(tag, feature, msg);
    }
}
