/*
 * Drives screen recording under Robolectric in three passes, each with a fresh game activity that
 * is destroyed at its end. The first pass checks and starts a recording before GameSdk.init. The
 * second runs after init, with permissions granted and free space registered: the capture prompt
 * is accepted, and the pass goes through start, pause, resume and stop. The third starts again and
 * refuses the prompt. Every operation goes through operate, which prints what the callback
 * receives. The prints are the example's output, and nothing is asserted.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.videoshare.callback.LGScreenRecordCallback;
import com.ss.union.sdk.videoshare.dto.enums.LGScreenRecordOperate;
import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;
import com.ss.union.sdk.videoshare.service.MediaProjectionRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;

import app.video.share.RecordHost;
import app.video.share.ShareManager;

/**
 * Screen recording: the game starts, pauses, resumes and stops a recording, while the host grants
 * the permissions, answers the capture prompt and stands for the device's encoder. The instrumented
 * package gives this class a sandbox of its own, so the SDK is not started when it begins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordHost.ShadowProjectionManager.class, instrumentedPackages = "example")
public class RecordExample {

    @Test
    public void record() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Screen recording");
        // Read before GameSdk.init, so only the errno and message that ShareManager reports
        // without a started SDK are printed.
        LGScreenRecordResult check = ShareManager.getScreenRecordResult(app);
        System.out.println("can record before the SDK's start: errno " + check.getErrNo() + " " + check.getErrMsg());
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        operate(game, LGScreenRecordOperate.START, "before the start");
        // Destroying the activity ends the pass; ActivityLifecycle releases a recorder whose
        // activity this was, so the next START builds a new recorder.
        game.pause().stop().destroy();

        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("164970").mChannel("example_channel").appName("Example Game").build());
        // PermissionRequester answers held permissions at once, so granting these here lets START
        // go straight to the capture prompt instead of adding a request fragment.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // The device has 3 GB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 800000, 800000);
        check = ShareManager.getScreenRecordResult(app);
        System.out.println("can record after the SDK's start: errno " + check.getErrNo());

        game = Robolectric.buildActivity(Activity.class).setup();
        operate(game, LGScreenRecordOperate.START, "1st");
        // RESULT_OK takes the path where the projection is handed over and recording begins; the
        // second pass uses RESULT_CANCELED for the other branch.
        Activity prompt = RecordHost.answerPrompt(game.get(), Activity.RESULT_OK);
        System.out.println("capture prompt accepted, prompt finished: " + prompt.isFinishing());
        RecordHost.settle(200);
        System.out.println("recording: " + MediaProjectionRecorder.getRecordingFile());
        RecordHost.encode(MediaProjectionRecorder.getRecordingFile(), 4500);
        operate(game, LGScreenRecordOperate.PAUSE, "1st");
        operate(game, LGScreenRecordOperate.RESUME, "1st");
        operate(game, LGScreenRecordOperate.STOP, "1st");
        game.pause().stop().destroy();

        game = Robolectric.buildActivity(Activity.class).setup();
        operate(game, LGScreenRecordOperate.START, "2nd");
        // Same START as the first pass, but the refused prompt is where the two passes part, so
        // this pass prints no recording file.
        prompt = RecordHost.answerPrompt(game.get(), Activity.RESULT_CANCELED);
        System.out.println("capture prompt refused, prompt finished: " + prompt.isFinishing());
        RecordHost.settle(0);
        game.pause().stop().destroy();
    }

    /**
     * Prints the operation and its run label, sends it through ShareManager with a callback that
     * prints either branch, then calls RecordHost.settle(10) before returning.
     */
    private static void operate(ActivityController<Activity> game, LGScreenRecordOperate operate, final String run) {
        System.out.println(run + ": " + operate);
        ShareManager.getInstance().startScreenRecord(game.get(), operate, new LGScreenRecordCallback() {
            @Override
            public void onSuc(LGScreenRecordResult result) {
                // The size comes from the file on disk at callback time; File.length gives 0 for a
                // missing file rather than throwing.
                System.out.println(run + " recording result: errno " + result.getErrNo() + ", file " + result.videoPath
                        + " (" + new File(result.videoPath).length() + " bytes)");
            }

            @Override
            public void onFail(LGScreenRecordResult result) {
                System.out.println(run + " recording failed: errno " + result.getErrNo() + " " + result.getErrMsg());
            }
        });
        RecordHost.settle(10);
    }
}
