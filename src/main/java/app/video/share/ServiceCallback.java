package app.video.share;

import com.ss.union.sdk.videoshare.service.MediaProjectionRecorder;

/**
 * The recorder's events and errors: a started recording begins the free-space watch, an error
 * ends it with -2009, a projection the system stopped ends it as STOP would.
 */
class ServiceCallback implements MediaProjectionRecorder.Callback {
    final ScreenRecorder recorder;

    ServiceCallback(ScreenRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onStart(String path) {
        ScreenRecorder.log(recorder, "recording started:" + path);
        // The free-space check begins only once a file is being written.
        recorder.retryStorageCheck();
    }

    @Override
    public void onError(int what, int extra) {
        ScreenRecorder.log(recorder, "recorder error, what:" + what + ",extra:" + extra);
        // The error's what code is reported before the recording stops.
        ScreenRecorder.reportError(recorder, what);
        // An encoder error ends the recording with -2009.
        recorder.stopRecording(-2009);
    }

    @Override
    public void onProjectionStop() {
        ScreenRecorder.log(recorder, "projection stopped by the system");
        // A projection the system ended stops with errno 0, as STOP would.
        recorder.stopRecording(0);
    }
}
