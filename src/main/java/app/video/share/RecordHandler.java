/*
 * Runs recorder steps on the given looper's thread by message code, so start, pause, resume, end
 * and the storage check happen one after another in the order they are sent. Only 102 and 105 read
 * msg.obj: a MediaProjection for 102 and an LGScreenRecordResult for 105.
 */
package app.video.share;

import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * The recorder's handler thread: 102 start with the projection, 103 pause, 104 resume, 105 end
 * with the result, 106 free-space check.
 */
class RecordHandler extends Handler {
    final ScreenRecorder recorder;

    RecordHandler(ScreenRecorder recorder, Looper looper) {
        super(looper);
        this.recorder = recorder;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 102:
                // The sender must put a MediaProjection in obj; any other object fails this cast
                // on the handler thread.
                recorder.service.start((MediaProjection) msg.obj);
                break;
            case 103:
                recorder.service.pause();
                break;
            case 104:
                recorder.service.resume();
                break;
            case 105:
                ScreenRecorder.dispatchEnd(recorder, (LGScreenRecordResult) msg.obj);
                break;
            case 106:
                recorder.checkExternalStorage();
                break;
            // Unknown codes are ignored.
            default:
                break;
        }
    }
}
