package sdk.light.union.common.stats.event;

import com.ss.union.gamecommon.applog.GameAppLogReaper;

import org.json.JSONObject;

/**
 * 埋点入口: records a game event into the running app log. Before the SDK's init the event is
 * dropped.
 */
public class AppConfigStore {

    public static void sendEvent(String category, String tag, String label, long value, long extValue, JSONObject extra, boolean realtime) {
        GameAppLogReaper reaper = GameAppLogReaper.getInstance();
        // getInstance is null before init, so the event is dropped without error.
        if (reaper != null) {
            reaper.uploadGamePeriod(category, tag, label, value, extValue, realtime, extra);
        }
    }

    /**
     * Value and extValue 0, sent with the batch rather than in real time.
     */
    public static void sendEvent(String category, String tag, String label, JSONObject extra) {
        sendEvent(category, tag, label, 0, 0, extra, false);
    }

    /**
     * No label, not in real time.
     */
    public static void onEvent(String category, String tag, long value, JSONObject extra) {
        sendEvent(category, tag, null, value, 0, extra, false);
    }
}
