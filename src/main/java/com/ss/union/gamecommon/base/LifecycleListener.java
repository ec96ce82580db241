/*
 * Four no-argument callbacks, one per lifecycle step.
 */
package com.ss.union.gamecommon.base;

public interface LifecycleListener {
    void onPause();

    void onResume();

    void onStop();

    void onDestroy();
}
