package com.ss.union.gamecommon.floatUtil;

/**
 * A float window registered with FloatWindowManager.
 */
public abstract class FloatWindow {

    public abstract void show();

    /**
     * Package-private, so only code in floatUtil can end a window.
     */
    abstract void destroy();
}
