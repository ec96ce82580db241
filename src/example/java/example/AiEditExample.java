/*
 * Runs the AI video edit and the direct share through `ShareManager`, supplying what a device
 * would: storage permissions, durations for the music files, recordings written by
 * `RecordHost.encode`, and the DOUYIN package installed or removed in the shadow package manager.
 * `edit` and `share` each clear the shared answer slot, start the asynchronous call whose
 * callbacks fill that slot, and then poll it through `await`. Because all calls share one slot,
 * they run strictly one after another. Intents the SDK launches are popped from the shadow
 * activity with `getNextStartedActivity`.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import app.video.share.AiVideoEditor;
import app.video.share.RecordHost;
import app.video.share.ShareManager;

/**
 * AI video edit and Douyin share: the game edits its recordings, shares the result and its own
 * videos; the host stands for the videos' encoder (their metadata) and for the Douyin app.
 */
@RunWith(RobolectricTestRunner.class)
public class AiEditExample {
    /**
     * Package name that `installDouyin` adds to or deletes from the shadow package manager.
     */
    static final String DOUYIN = "com.ss.android.ugc.aweme";

    /**
     * Single slot shared by `edit` and `share`. It is reset to null before each call and filled by
     * whichever callback answers, and `await` polls it.
     */
    private final Object[] answer = new Object[1];

    @Test
    public void editAndShare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== AI video edit and Douyin share");
        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("164970").mChannel("example_channel").appName("Example Game").build());
        // Both storage permissions are granted in the shadow app, so permission checks on external
        // storage see them as granted.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // A 30000 ms duration is registered for each music file under `getMusicDir`, so reading
        // their duration with `MediaMetadataRetriever` returns a value even though Robolectric
        // decodes no media.
        for (String music : new String[]{"music_count_down.mp3", "music_jiongjiajia.mp3", "music_suwei.mp3"}) {
            ShadowMediaMetadataRetriever.addMetadata(AiVideoEditor.getMusicDir(app) + music, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The package is installed before the first edit because that edit asks to share its
        // result.
        installDouyin(true);

        System.out.println("-- edit a 45 s recording, then share it to Douyin");
        LGAIVideoEditorShareResult shared = (LGAIVideoEditorShareResult) edit(game, video(app, "long.mp4", 45000), true);
        // Reads the whole edited file as text and prints it.
        System.out.print("edited file:\n" + new String(Files.readAllBytes(new File(shared.aiEditedVideoPath).toPath())));
        // Pops the oldest intent recorded by the shadow activity. It returns null if nothing was
        // launched, in which case the next line throws.
        Intent handed = shadowOf(game).getNextStartedActivity();
        System.out.println("Douyin app was handed: " + handed.getAction() + " " + handed.getPackage() + " " + handed.getExtras());

        System.out.println("-- edit a 20 s recording and keep it");
        edit(game, video(app, "mid.mp4", 20000), false);

        System.out.println("-- edit a missing recording");
        // This path in the external files directory is never written, so the edit gets an input
        // that does not exist.
        edit(game, new File(app.getExternalFilesDir(null), "missing.mp4").getPath(), false);
        System.out.println("-- edit a 2 s recording");
        edit(game, video(app, "short.mp4", 2000), false);

        System.out.println("-- share two videos directly");
        share(game, video(app, "clip1.mp4", 8000), video(app, "clip2.mp4", 9000));
        handed = shadowOf(game).getNextStartedActivity();
        // `share_video_paths` is read as a string list extra from the launched intent.
        System.out.println("Douyin app was handed: " + handed.getStringArrayListExtra("share_video_paths"));
        // `releaseShare` is called after each direct share, before the next share starts.
        ShareManager.getInstance().releaseShare();
        // The package is removed so `checkShareAvailable` and the next share see it as absent.
        installDouyin(false);
        System.out.println("-- share with the Douyin app absent");
        share(game, video(app, "clip1.mp4", 8000));
        ShareManager.getInstance().releaseShare();
    }

    /**
     * Fills the edit DTO, clears the slot, starts the edit and returns whatever `await` yields: a
     * result, or null after about 5 s without an answer.
     */
    private Object edit(Activity game, String input, boolean share) throws InterruptedException {
        LGAIVideoEditorShareDTO dto = new LGAIVideoEditorShareDTO();
        dto.activity = game;
        dto.inputVideoPath = input;
        dto.dyShareAfterEditedVideo = share;
        dto.backClassName = game.getClass().getName();
        // The JSON string is handed over as is; nothing here parses it.
        dto.dyMicroAppInfo = "{\"appId\":\"tt_example\",\"title\":\"Example Game\"}";
        // Cleared before starting so an answer from the previous call is not mistaken for this
        // one's.
        answer[0] = null;
        ShareManager.getInstance().startAiEdit(dto, new LGAIVideoEditorShareCallback() {
            @Override
            public void onSuc(LGAIVideoEditorShareResult result) {
                System.out.println("edit result: errno " + result.getErrNo() + " " + result.getErrMsg()
                        + ", path " + result.aiEditedVideoPath + ", stay in Douyin " + result.stayInDouYin);
                answer[0] = result;
            }

            @Override
            public void onFail(LGAIVideoEditorShareResult result) {
                System.out.println("edit failed: errno " + result.getErrNo() + " " + result.getErrMsg());
                answer[0] = result;
            }

            @Override
            public void onEditingProgress(int progress) {
                System.out.println("editing: " + progress + "%");
            }
        });
        return await();
    }

    private Object share(Activity game, String... paths) throws InterruptedException {
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = game;
        dto.backClassName = game.getClass().getName();
        for (String path : paths) {
            dto.pathList.add(path);
        }
        // Printed before the share starts. At this point the answer depends on whether DOUYIN is
        // currently installed in the shadow package manager.
        System.out.println("share available: " + ShareManager.checkShareAvailable(game));
        answer[0] = null;
        ShareManager.getInstance().startDouyinShare(new LGDouYinShareCallback() {
            @Override
            public void onSuc(LGDouYinShareResult result) {
                System.out.println("share answer: errno " + result.getErrNo() + " " + result.getErrMsg() + ", stay in Douyin " + result.stayInDouYin);
                answer[0] = result;
            }

            @Override
            public void onFail(LGDouYinShareResult result) {
                System.out.println("share failed: errno " + result.getErrNo() + " " + result.getErrMsg());
                answer[0] = result;
            }

            // The album list is ignored and the slot is left untouched, so only `onSuc` or
            // `onFail` ends `await`.
            @Override
            public void onSaveAlbum(ArrayList list) {
            }
        }, dto);
        return await();
    }

    /**
     * The edit runs on the SDK's threads and answers on the main looper.
     */
    private Object await() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all. Each round sleeps so the SDK's threads can
        // progress, then runs pending main-looper tasks, where the answer is delivered.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    /**
     * A video the device's encoder wrote.
     */
    private static String video(Application app, String name, int durationMs) throws IOException {
        // `RecordHost.encode` writes the file in the app's external files directory and returns
        // the path that is passed on as the input.
        return RecordHost.encode(new File(app.getExternalFilesDir(null), name).getPath(), durationMs);
    }

    private static void installDouyin(boolean installed) {
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = DOUYIN;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        } else {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(DOUYIN);
        }
    }
}
