/*
 * Hands a recording failure to the game's callback as a Runnable, reading recorder.callback when
 * it runs rather than when it is built.
 */
package app.video.share;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

class PostFailTask implements Runnable {
    final ScreenRecorder recorder;
    final LGScreenRecordResult result;

    PostFailTask(ScreenRecorder recorder, LGScreenRecordResult result) {
        this.recorder = recorder;
        this.result = result;
    }

    @Override
    public void run() {
        // When the callback is null at run time, the failure is dropped without a call.
        if (recorder.callback != null) {
            recorder.callback.onFail(result);
        }
    }
}
