package com.ss.union.gamecommon.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Hands a back press to the shown fragment first.
 */
public class BackPressHelper {

    /**
     * True when a shown fragment that is a BackHandler consumed the press.
     */
    public static boolean intercept(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Hidden fragments are skipped. The first shown handler that returns true, in the
            // manager's list order, ends the walk.
            if (fragment instanceof BackHandlerHelper.BackHandler && fragment.isVisible()
                    && ((BackHandlerHelper.BackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        // False when no fragment consumed the press, and also when there are no fragments.
        return false;
    }
}
