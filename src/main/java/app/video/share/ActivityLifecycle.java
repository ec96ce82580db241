package app.video.share;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ss.union.sdk.videoshare.service.MediaProjectionRecorder;

/**
 * When the game's activity goes away the recording ends (its file kept when long enough) and the
 * recorder is released, so that the next start builds a new one.
 */
class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    final ScreenRecorder recorder;

    ActivityLifecycle(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Other activities are ignored; only the one the recording started from ends it.
        if (activity != recorder.activity) {
            return;
        }
        // Unregistered first, so this runs once for the recorder.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        // A recording already in END has had its result dispatched; ending again would answer the
        // game twice.
        if (recorder.service.getState() != MediaProjectionRecorder.State.END) {
            ScreenRecorder.dispatchEnd(recorder, recorder.recordResult);
        }
        // Released whether or not a recording was running, so the next start builds a new
        // recorder.
        recorder.release();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
