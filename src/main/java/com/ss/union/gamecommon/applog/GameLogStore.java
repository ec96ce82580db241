package com.ss.union.gamecommon.applog;

import android.content.Context;

/**
 * The SDK's store: one per application, shared by the app log, the trackers and the downloads.
 */
public class GameLogStore extends LogStore {
    private static GameLogStore instance;
    private final Context context;

    private GameLogStore(Context context) {
        super(context);
        this.context = context;
    }

    public static synchronized GameLogStore getInstance(Context context) {
        // Keyed on the application context, so an activity passed in is not held.
        Context app = context.getApplicationContext();
        // A different application context replaces the store; the same application, through any of
        // its activities, keeps it.
        if (instance == null || instance.context != app) {
            instance = new GameLogStore(app);
        }
        return instance;
    }

    @Override
    protected String[] getExtraHeaderKeys() {
        return GameAppLogReaper.HEADER_KEYS;
    }
}
