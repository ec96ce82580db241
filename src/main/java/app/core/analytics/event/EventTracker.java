/*
 * Sends events under one fixed category to AppConfigStore.sendEvent; the shorter report overloads
 * fill value and extValue with 0 and extras with null before calling the full one.
 */
package app.core.analytics.event;

import org.json.JSONObject;

import java.util.Map;

import sdk.light.union.common.stats.event.AppConfigStore;

/**
 * Events of one category into the app log.
 */
public class EventTracker {
    private final String category;

    public EventTracker(String category) {
        this.category = category;
    }

    public void report(String tag, String label) {
        report(tag, label, 0L, 0L, null);
    }

    public void report(String tag, String label, long value) {
        report(tag, label, value, 0L, null);
    }

    public void report(String tag, String label, long value, long extValue, Map<String, Object> extras) {
        // Extras become a JSONObject only when given, otherwise null is passed; the final argument
        // is always false.
        AppConfigStore.sendEvent(category, tag, label, value, extValue, extras == null ? null : new JSONObject(extras), false);
    }
}
