/*
 * Drives a screen recording through start, pause, resume and stop. It checks the
 * MediaProjectionRecorder state first, then posts numbered messages to a RecordHandler running on
 * this recorder's own HandlerThread. Failures and results are posted as tasks to callbackHandler
 * on the main looper. recordResult is shared state: each step writes its errno into it and passes
 * it on. Free space gates the start, and on finish the file is kept only if it lasts at least 3000
 * ms.
 */
package app.video.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.core.analytics.event.EventTracker;
import app.video.common.permission.request.PermissionRequester;
import app.video.share.media.FileStats;

import com.ss.union.game.sdk.InitState;
import com.ss.union.gamecommon.util.CallbackHandler;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.StorageUtils;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.MediaProjectionRecorder;
import com.ss.union.sdk.videoshare.service.RecordMediaProjectService;

import java.util.HashMap;

import sdk.lite.core.feature.log.LightLog;

public class ScreenRecorder implements CallbackHandler.MessageCallback {
    /**
     * The static block fixes this to LIGHT, so initLogger always picks the "Light_GAME" tag.
     */
    public static final Mode defaultMode;
    Activity activity;
    LGScreenRecordCallback callback;
    CallbackHandler callbackHandler;
    EventTracker logger;
    /**
     * Created in initService and replaced by checkPrerequisites on every start. The storage checks
     * and stopRecording then set its errno, and stopRecording carries it in message 105.
     */
    LGScreenRecordResult recordResult;
    MediaProjectionRecorder service;
    Handler handler;

    ScreenRecorder(Activity activity, LGScreenRecordCallback callback) {
        // Bound to the main looper with this object as MessageCallback, so a message with what
        // 1001 reaches handleMsg on the main thread.
        this.callbackHandler = new CallbackHandler(Looper.getMainLooper(), this);
        this.logger = new EventTracker("Light_GAME");
        this.activity = activity;
        this.callback = callback;
        this.init();
    }

    // Static entry points used by the helper classes of this package.
    static void log(ScreenRecorder recorder, String message) {
        recorder.logMessage(message);
    }

    private void stopRecordService() {
        // RecordMediaProjectService is stopped only on Android Q or later when the app also
        // targets Q or higher; otherwise nothing is stopped here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(this.activity, RecordMediaProjectService.class);
            this.activity.stopService(intent);
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Only what 1001 is handled, and its obj must be an LGScreenRecordResult, which goes to
        // onFail; other codes are ignored.
        if (msg.what == 1001) {
            LGScreenRecordResult result = (LGScreenRecordResult) msg.obj;
            this.onFail(result);
        }
    }

    private void resume(int delayMillis) {
        // Message 104 runs after delayMillis, but the resume event is reported right away.
        Message message = this.handler.obtainMessage(104);
        this.handler.sendMessageDelayed(message, delayMillis);
        this.logger.report("screen_record", "screen_record_resume");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        this.initLogger();
        ((Application) this.activity.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityLifecycle(this));
        // Each ScreenRecorder has its own thread; release quits its looper.
        HandlerThread thread = new HandlerThread("tt_game_handler_thread");
        thread.start();
        this.handler = new RecordHandler(this, thread.getLooper());
        this.initService();
    }

    private void initLogger() {
        if (defaultMode == Mode.LIGHT) {
            this.logger = new EventTracker("Light_GAME");
        } else {
            this.logger = new EventTracker("SDK_GAME");
        }

    }

    private void initService() {
        this.recordResult = new LGScreenRecordResult();
        this.service = new MediaProjectionRecorder(this.activity, new ServiceCallback(this));
    }

    private void pause() {
        this.sendPauseMessage(0);
    }

    final void retryStorageCheck() {
        // Free space in MB, compared with 500 here; this is a higher bar than the 10 MB limit that
        // refuses or ends a recording.
        long size = StorageUtils.getAvailableSpaceMB();
        // Another check (106) is scheduled in 2000 ms only while the free space is below 500 MB;
        // at 500 or more polling stops.
        if (size < 500L) {
            this.handler.sendEmptyMessageDelayed(106, 2000L);
        }

    }

    private void startRecording() {
        this.logger.report("screen_record", "screen_record_start");
        // Each start replaces recordResult with a fresh result, so errno values from a previous
        // run are dropped.
        this.recordResult = checkPrerequisites(this.activity);
        if (this.recordResult.getErrNo() != 0) {
            // A failed prerequisite goes straight to onFail without asking for permissions.
            this.onFail(this.recordResult);
        } else {
            PermissionRequester permissionHelper = new PermissionRequester(this.activity);
            permissionHelper.request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, new PermissionCallback(this));
        }
    }

    static void reportError(ScreenRecorder recorder, int errno) {
        recorder.logError(errno);
    }

    static void dispatchFail(ScreenRecorder recorder, LGScreenRecordResult result) {
        recorder.onFail(result);
    }

    static void dispatchEnd(ScreenRecorder recorder, LGScreenRecordResult result) {
        recorder.onEnd(result);
    }

    private void logError(int errno) {
        this.logger.report("screen_record", "screen_record_error", errno);
    }

    private void onFail(LGScreenRecordResult result) {
        this.logMessage("onFail()," + "errNo:" + result.getErrNo() + "," + "errMsg:" + result.getErrMsg());
        // The failure runs as a PostFailTask on the main looper, whatever thread calls onFail.
        this.callbackHandler.post(new PostFailTask(this, result));
    }

    final void checkExternalStorage() {
        long size = StorageUtils.getAvailableSpaceMB();
        this.logMessage("checkExternalStorage() size:" + size);
        // Example: 10 MB ends the recording with -2006 through onEnd, which keeps or deletes the
        // file by its length; 11 MB schedules message 106 again in 2000 ms.
        if (size <= 10L) {
            this.recordResult.setErrno(-2006);
            this.onEnd(this.recordResult);
        } else {
            this.handler.sendEmptyMessageDelayed(106, 2000L);
        }

    }

    void handleOperate(LGScreenRecordOperate operate, int resumeDelayMillis) {
        // Each operation is ignored unless the state matches: START only from END, PAUSE only from
        // RECORDING, RESUME only from PUASED, STOP from any state but END. Only RESUME uses
        // resumeDelayMillis.
        switch (operate) {
            case START:
                if (this.service.getState() != MediaProjectionRecorder.State.END) {
                    return;
                }

                this.startRecording();
                break;
            case PAUSE:
                if (this.service.getState() != MediaProjectionRecorder.State.RECORDING) {
                    return;
                }

                this.pause();
                break;
            case RESUME:
                if (this.service.getState() != MediaProjectionRecorder.State.PUASED) {
                    return;
                }

                this.resume(resumeDelayMillis);
                break;
            case STOP:
                if (this.service.getState() == MediaProjectionRecorder.State.END) {
                    return;
                }

                // A STOP passes errno 0, so it counts as success unless onEnd later replaces the
                // errno, as it does for short files.
                this.stopRecording(0);
        }

    }


    private void logMessage(String message) {
        LightLog.log("LightGameLog", "fun_screen_record 屏幕录制", message);
    }

    final void stopRecording(int errno) {
        this.recordResult.setErrno(errno);
        // Message 105 carries recordResult itself, so the errno just written travels with it to
        // the handler.
        Message message = this.handler.obtainMessage(105);
        message.obj = this.recordResult;
        this.handler.sendMessage(message);
    }

    public void release() {
        this.logMessage("release");
        // After release, the pending messages and tasks of both handlers are removed and the
        // thread's looper quits, so this instance cannot drive another recording.
        this.activity = null;
        this.callback = null;
        this.callbackHandler.removeCallbacksAndMessages(null);
        this.handler.removeCallbacksAndMessages(null);
        this.handler.getLooper().quitSafely();
        ShareManager.getInstance().clearScreenRecord();
    }

    private boolean isShortRecording(String path) {
        // Duration is in milliseconds: 2999 counts as short, 3000 does not.
        return FileStats.getStat(path).duration < 3000L;
    }

    private void postResult(LGScreenRecordResult result) {
        this.callbackHandler.post(new PostResultTask(this, result));
    }

    void onProjectionReady(MediaProjection projection) {
        long size = StorageUtils.getAvailableSpaceMB();
        // Uses the same threshold as checkExternalStorage, but reports -2006 through onFail
        // instead of ending the recording.
        if (size <= 10L) {
            this.recordResult.setErrno(-2006);
            this.onFail(this.recordResult);
        } else {
            Message message = handler.obtainMessage(102);
            message.obj = projection;
            handler.sendMessageDelayed(message, 100L);
        }
    }

    private void sendPauseMessage(int errno) {
        // Message 103 is sent with no delay; errno only goes to the tracker, and pause() always
        // passes 0.
        handler.sendEmptyMessage(103);
        logger.report("screen_record", "screen_record_pause", errno);
    }

    private void onEnd(LGScreenRecordResult result) {
        // The service is stopped before the result file is inspected, so service.getFile()
        // should point to the finished file.
        service.stop();
        this.stopRecordService();
        // Three outcomes. With -2009 the file is deleted and the result fails. A file of 3000 ms
        // or more is kept, its length is logged in whole seconds (4500 ms gives 4) and the result
        // is posted. A shorter file is deleted and the result fails with -2008.
        if (result.getErrNo() == -2009) {
            FileUtils.delete(service.getFile());
            logger.report("screen_record", "screen_record_end", result.getErrNo());
            this.onFail(result);
        } else if (!this.isShortRecording(service.getFile())) {
            FileStats.Stat stat = FileStats.getStat(service.getFile());
            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("record_time", stat.duration / 1000L);
            logger.report("screen_record", "screen_record_end", result.getErrNo(), 0L, extras);
            this.postResult(result);
        } else {
            FileUtils.delete(service.getFile());
            logger.report("screen_record", "screen_record_end", result.getErrNo());
            // The end event above keeps the original errno, because it is reported before -2008
            // overwrites it.
            result.setErrno(-2008);
            this.onFail(result);
        }

    }

    static boolean isCurrentRecord(String path) {
        return MediaProjectionRecorder.getRecordingFile().equals(path);
    }

    public CallbackHandler getHandler() {
        return this.callbackHandler;
    }

    static LGScreenRecordResult checkPrerequisites(Context context) {
        // Checks run in order: below Lollipop gives -2002, an SDK init that has not started copies
        // InitState's errno and message, otherwise errno 0. Only errno 0 lets startRecording go
        // on.
        LGScreenRecordResult result = new LGScreenRecordResult();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result.setErrno(-2002);
            return result;
        }

        if (!InitState.getInstance().isStarted()) {
            result.setErrno(InitState.getInstance().getErrno());
            result.setErrMsg(InitState.getInstance().getMessage());
            return result;
        }

        result.setErrno(0);
        return result;
    }

    static {
        defaultMode = Mode.LIGHT;
    }

    public enum Mode {
        LIGHT,
        UNION;
    }
}
