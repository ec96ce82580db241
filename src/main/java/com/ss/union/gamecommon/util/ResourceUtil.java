package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.game.sdk.GameSdk;

/**
 * Finds the SDK's resources by type and name in the app's package.
 */
public class ResourceUtil {
    private static final ResourceUtil INSTANCE = new ResourceUtil();

    public static ResourceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The id of the resource, or 0 when there is none; needs GameSdk.init first.
     */
    public int getIdentifier(String type, String name) {
        Context context = GameSdk.getInstance().getContext();
        // Names are looked up in the app's own package, so the SDK's resources must be merged into
        // the app under these names.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Same as getIdentifier, including 0 when not found.
     */
    public int getId(String type, String name) {
        return getIdentifier(type, name);
    }
}
