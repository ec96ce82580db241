package com.ss.union.gamecommon.util;

/**
 * Holds the type a fragment implements to get back presses; BackPressHelper.intercept hands them on.
 */
public class BackHandlerHelper {

    /**
     * Returning false lets BackPressHelper try the next shown fragment.
     */
    public interface BackHandler {
        /**
         * True when the press was handled.
         */
        boolean onBackPressed();
    }
}
