package com.ss.union.gamecommon.floatUtil;

import android.view.View;

/**
 * Hides the window when the user leaves the game; FloatWindow.show brings it back.
 */
class DismissListener {

    private final FloatWindowImpl window;

    DismissListener(FloatWindowImpl window) {
        this.window = window;
    }

    void onDismiss() {
        // Checked first, so repeated home presses do nothing once the window is hidden.
        if (window.visible) {
            // GONE, so the hidden view takes no space or touches until show.
            window.getView().setVisibility(View.GONE);
            window.visible = false;
        }
    }
}
