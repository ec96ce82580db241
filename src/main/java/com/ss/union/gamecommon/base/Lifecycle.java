package com.ss.union.gamecommon.base;

/**
 * Something whose pause, resume, stop and destroy are handed to LifecycleListeners.
 */
public interface Lifecycle {
}
