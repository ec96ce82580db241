/*
 * Runnable that sets the result's videoPath from the recorder service's file at run time, then
 * passes the result to onSuc when a callback is set.
 */
package app.video.share;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * Hands the game the finished recording's file.
 */
class PostResultTask implements Runnable {
    final ScreenRecorder recorder;
    final LGScreenRecordResult result;

    PostResultTask(ScreenRecorder recorder, LGScreenRecordResult result) {
        this.recorder = recorder;
        this.result = result;
    }

    @Override
    public void run() {
        // The path is filled in even when no callback is set, and it is the service's file at the
        // moment the task runs.
        result.videoPath = recorder.service.getFile();
        if (recorder.callback != null) {
            recorder.callback.onSuc(result);
        }
    }
}
