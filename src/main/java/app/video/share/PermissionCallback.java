/*
 * Listener that PermissionRequester calls for a recording start. A grant opens MobileActivity from
 * the recorder's activity with request code 1001. A denial logs the refused list, sets -2003 on
 * the recorder's own recordResult and hands it to ScreenRecorder.dispatchFail.
 */
package app.video.share;

import app.video.common.permission.request.PermissionRequester;

import com.ss.union.login.sdk.activity.MobileActivity;

import java.util.List;

/**
 * Storage and audio granted: the capture prompt opens; any refused: the start fails with -2003.
 */
class PermissionCallback implements PermissionRequester.PermissionListener {
    static final int REQUEST_SCREEN_RECORD = 1001;
    final ScreenRecorder recorder;

    PermissionCallback(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onGranted() {
        MobileActivity.start(recorder.activity, REQUEST_SCREEN_RECORD);
    }

    @Override
    public void onDenied(List<String> permissions) {
        ScreenRecorder.log(recorder, "permissions denied:" + permissions);
        // This changes the result object the recorder keeps, so the errno stays on it after the
        // failure is dispatched.
        recorder.recordResult.setErrno(-2003);
        ScreenRecorder.dispatchFail(recorder, recorder.recordResult);
    }
}
