/*
 * Drives ShareManager.startScreenRecord through start, pause, resume and stop on a Robolectric
 * activity, with the media projection manager shadowed by RecordHost so the capture prompt can be
 * accepted or refused. `startRecording` sends START, answers both prompts, lets 200 ms pass, and
 * then writes the recorder's current file with a chosen duration. `operate` lets 10 ms pass after
 * each call so posted work runs before assertions. Results are collected in `succeeded` and
 * `failed`, and the recorder's state is read by reflection from ShareManager's `screenRecord`
 * field; free storage is set through ShadowStatFs.
 */
package app.video.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaRecorder;
import android.os.Environment;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.MediaProjectionRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordHost.ShadowProjectionManager.class)
public class ScreenRecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<LGScreenRecordResult> succeeded = new ArrayList<>();
    private final List<LGScreenRecordResult> failed = new ArrayList<>();
    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("42").mChannel("ch").appName("Game").build());
        // Recording also needs audio permission, so it is granted alongside storage.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // Starts each test with 3000 MB free, so only the low-space test runs short.
        freeMb(3000);
        game = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        // The game's activity going away releases the recorder.
        game.pause().stop().destroy();
    }

    @Test
    public void startToStopHandsTheGameTheFile() throws Exception {
        String file = startRecording(4500);
        operate(LGScreenRecordOperate.PAUSE);
        operate(LGScreenRecordOperate.RESUME);
        operate(LGScreenRecordOperate.STOP);
        assertEquals(1, succeeded.size());
        assertEquals(0, succeeded.get(0).getErrNo());
        assertEquals(file, succeeded.get(0).videoPath);
        assertTrue(new File(file).exists());
        // After STOP the recorder service reports END, and the success result carries the path
        // that was being recorded.
        assertEquals(MediaProjectionRecorder.State.END, recorder().service.getState());
    }

    @Test
    public void operationsInTheWrongStateAreIgnored() throws Exception {
        // With no recording running, PAUSE, RESUME and STOP change nothing and the state stays
        // END.
        operate(LGScreenRecordOperate.PAUSE);
        operate(LGScreenRecordOperate.RESUME);
        operate(LGScreenRecordOperate.STOP);
        assertEquals(MediaProjectionRecorder.State.END, recorder().service.getState());
        startRecording(4500);
        // Clears activities started by the first START, so the null check below sees only what a
        // second START might open.
        shadowOf(app).clearNextStartedActivities();
        operate(LGScreenRecordOperate.RESUME);
        // A second START while recording must not open another capture prompt.
        operate(LGScreenRecordOperate.START);
        assertEquals(MediaProjectionRecorder.State.RECORDING, recorder().service.getState());
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        operate(LGScreenRecordOperate.PAUSE);
        // A second PAUSE keeps the paused state, and none of these ignored operations calls back.
        operate(LGScreenRecordOperate.PAUSE);
        assertEquals(MediaProjectionRecorder.State.PUASED, recorder().service.getState());
        assertTrue(succeeded.isEmpty() && failed.isEmpty());
    }

    @Test
    public void recordingUnder3sIsDeletedAndReported2008() throws Exception {
        // 2999 ms is just under the three-second minimum, so STOP deletes the file and fails with
        // -2008.
        String file = startRecording(2999);
        operate(LGScreenRecordOperate.STOP);
        assertEquals(-2008, failed.get(0).getErrNo());
        assertFalse(new File(file).exists());
        assertTrue(succeeded.isEmpty());
    }

    @Test
    public void recorderErrorIsForwardedAs2009() throws Exception {
        String file = startRecording(4500);
        // Takes the MediaRecorder from the service's `recorder` field and fires its error listener
        // as the framework would.
        MediaRecorder mediaRecorder = ReflectionHelpers.getField(recorder().service, "recorder");
        shadowOf(mediaRecorder).getErrorListener().onError(mediaRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        RecordHost.settle(10);
        assertEquals(1, failed.size());
        assertEquals(-2009, failed.get(0).getErrNo());
        assertFalse(new File(file).exists());
        assertEquals(MediaProjectionRecorder.State.END, recorder().service.getState());
    }

    @Test
    public void lowSpaceEndsTheRecordingWith2006() throws Exception {
        // 400 MB is enough to start; dropping to 8 MB then lets 2 s pass so the recorder notices
        // the low space.
        freeMb(400);
        String file = startRecording(4500);
        freeMb(8);
        RecordHost.settle(2000);
        assertEquals(MediaProjectionRecorder.State.END, recorder().service.getState());
        // Low space still goes to onSuc, with -2006 and the kept file's path, rather than to
        // onFail.
        assertEquals(-2006, succeeded.get(0).getErrNo());
        assertEquals(file, succeeded.get(0).videoPath);
    }

    @Test
    public void refusedPromptReachesTheCallback() {
        operate(LGScreenRecordOperate.START);
        // A cancelled system prompt finishes the SDK's prompt activity and fails with -2004.
        Activity prompt = RecordHost.answerPrompt(game.get(), Activity.RESULT_CANCELED);
        RecordHost.settle(0);
        assertTrue(prompt.isFinishing());
        assertEquals(1, failed.size());
        assertEquals(-2004, failed.get(0).getErrNo());
        assertEquals(MediaProjectionRecorder.State.END, recorder().service.getState());
    }

    private String startRecording(long durationMs) throws Exception {
        operate(LGScreenRecordOperate.START);
        RecordHost.answerPrompt(game.get(), Activity.RESULT_OK);
        RecordHost.settle(200);
        String file = MediaProjectionRecorder.getRecordingFile();
        RecordHost.encode(file, durationMs);
        return file;
    }

    private ScreenRecorder recorder() {
        return ReflectionHelpers.getField(ShareManager.getInstance(), "screenRecord");
    }

    private void operate(LGScreenRecordOperate operate) {
        ShareManager.getInstance().startScreenRecord(game.get(), operate, new LGScreenRecordCallback() {
            @Override
            public void onSuc(LGScreenRecordResult result) {
                succeeded.add(result);
            }

            @Override
            public void onFail(LGScreenRecordResult result) {
                failed.add(result);
            }
        });
        RecordHost.settle(10);
    }

    private static void freeMb(int mb) {
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MB; 3000 MB is registered as
        // 768000 blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mb * 256, mb * 256, mb * 256);
    }
}
