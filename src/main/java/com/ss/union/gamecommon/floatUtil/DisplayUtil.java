/*
 * Static helpers that size float views from a context's display metrics and build them from
 * layouts.
 */
package com.ss.union.gamecommon.floatUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Screen size in pixels, and layouts inflated without a parent.
 */
class DisplayUtil {

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * With a null parent, the root's layout parameters are dropped, so the caller must size the
     * view itself.
     */
    static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
