package com.ss.union.sdk.videoshare.service;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * The screen recorder: the projection's screen, through a virtual display, and the microphone go
 * into an mp4 file with MediaRecorder. Driven from one thread (ScreenRecorder's handler thread).
 */
public class MediaProjectionRecorder {

    /**
     * END holds before the first start, and after stop or a failed start.
     */
    public enum State {
        END,
        RECORDING,
        PUASED
    }

    /**
     * The recorder's events and errors.
     */
    public interface Callback {
        void onStart(String path);

        /**
         * MediaRecorder's error (what, extra), or what -1 when the recording could not start.
         */
        void onError(int what, int extra);

        /**
         * The system stopped the projection while recording.
         */
        void onProjectionStop();
    }

    /**
     * Static so the file being written can be read without a recorder. Volatile so other threads
     * see it. With more than one recorder, the last start or stop wins.
     */
    private static volatile String current = "";

    private final Context context;
    private final Callback callback;
    /**
     * Volatile because the projection's onStop and getState may read it.
     */
    private volatile State state = State.END;
    private String file;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    private MediaProjection projection;

    public MediaProjectionRecorder(Context context, Callback callback) {
        // The application context keeps the recorder from holding an activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * The file being recorded, "" when none.
     */
    public static String getRecordingFile() {
        return current;
    }

    /**
     * The file of the last recording.
     */
    public String getFile() {
        return file;
    }

    public State getState() {
        return state;
    }

    public void start(MediaProjection projection) {
        // Start while recording or paused is ignored; stop must come first.
        if (state != State.END) {
            return;
        }
        File dir = new File(context.getExternalFilesDir(null), "screen_record");
        dir.mkdirs();
        // A millisecond timestamp keeps file names apart, as record_<millis>.mp4.
        file = new File(dir, "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        this.projection = projection;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Encoders take even sizes only.
        int width = metrics.widthPixels / 2 * 2;
        // E.g. a 1080 by 2341 screen records at 1080 by 2340.
        int height = metrics.heightPixels / 2 * 2;
        recorder = new MediaRecorder();
        // MediaRecorder needs its sources set before the output format, and the format before the
        // file, size and encoders. Reordering throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(file);
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 5 bits per pixel per second: 1080 by 2340 gives 12,636,000, about 12.6 Mbps.
        recorder.setVideoEncodingBitRate(5 * width * height);
        recorder.setVideoFrameRate(30);
        // This changes no state, so the caller must still call stop.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                callback.onError(what, extra);
            }
        });
        try {
            // prepare comes first because the recorder's surface exists only after it. The
            // projection callback runs on this thread's looper, so start must be called on a
            // thread that has one, such as ScreenRecorder's handler thread.
            recorder.prepare();
            // Android 14 captures only after a callback is registered.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    // Skipped when stop ended the projection: stop sets END before release calls
                    // projection.stop.
                    if (state != State.END) {
                        callback.onProjectionStop();
                    }
                }
            }, new Handler(Looper.myLooper()));
            // AUTO_MIRROR copies the main screen into the recorder's surface at the recording
            // size.
            display = projection.createVirtualDisplay("tt_screen_record", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Frees whatever was made, the projection included, and leaves the state END. A retry
            // needs a new projection.
            release();
            callback.onError(-1, 0);
            return;
        }
        // Set only after recorder.start succeeded.
        state = State.RECORDING;
        current = file;
        callback.onStart(file);
    }

    public void pause() {
        if (state == State.RECORDING) {
            // MediaRecorder.pause and resume need Android 7.0 or later.
            recorder.pause();
            state = State.PUASED;
        }
    }

    public void resume() {
        if (state == State.PUASED) {
            recorder.resume();
            state = State.RECORDING;
        }
    }

    /**
     * Stops the recording and frees the recorder, the display and the projection; the file stays.
     */
    public void stop() {
        if (state == State.END) {
            return;
        }
        // Set before release, so the onStop fired by projection.stop does not report
        // onProjectionStop.
        state = State.END;
        current = "";
        try {
            // Throws RuntimeException when stopped right after start.
            recorder.stop();
        } catch (RuntimeException e) {
            // No frame was written: the file is left unplayable and reads as 0 ms.
        }
        release();
    }

    /**
     * After a failed start any part may be null. Each part is freed once and nulled, so a second
     * call does nothing.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }
}
