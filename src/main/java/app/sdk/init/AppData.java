package app.sdk.init;

import android.app.Activity;

import com.ss.union.game.sdk.JsBridge;

/**
 * The SDK's app-wide objects.
 */
public class AppData {
    /**
     * Created with the class, so getInstance never returns null.
     */
    private static final AppData INSTANCE = new AppData();

    public static AppData getInstance() {
        return INSTANCE;
    }

    /**
     * A bridge for a page shown in the given activity.
     */
    public JsBridge createJsBridge(Activity activity) {
        // Each call makes a new bridge bound to the given activity.
        return new JsBridge(activity);
    }
}
