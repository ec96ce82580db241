/*
 * Forwards each logEvent to an EventTracker made with the same category, which in turn sends
 * through AppConfigStore.
 */
package app.base.report.event;

import android.content.Context;

import java.util.Map;

import app.core.analytics.event.EventTracker;

/**
 * Events of one category into the app log, as EventTracker records them.
 */
public class EventReporter {
    private final EventTracker tracker;

    public EventReporter(String category) {
        this.tracker = new EventTracker(category);
    }

    /**
     * The context is unused; the tag goes out with a null label and 0 for both value and extValue.
     */
    public void logEvent(Context context, String tag) {
        tracker.report(tag, null);
    }

    public void logEvent(String tag, String label, long value) {
        tracker.report(tag, label, value);
    }

    public void logEvent(String tag, String label, long value, long extValue, Map<String, Object> extras) {
        tracker.report(tag, label, value, extValue, extras);
    }
}
