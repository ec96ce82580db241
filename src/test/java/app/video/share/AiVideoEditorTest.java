/*
 * Drives ShareManager's AI video edit and Douyin share under Robolectric, with input videos made
 * by RecordHost.encode, which writes a placeholder file and registers portrait metadata and a
 * chosen duration for it. Each test resets the ShareManager singleton, initialises GameSdk, grants
 * storage access and builds a host activity. Edit and share callbacks append every result to the
 * shared `answers` list and every progress percent to `progress`, and `await` polls the main
 * looper until a new answer lands. The edited output is read back as text lines, where "clip"
 * lines carry the speed factor and "effect" lines carry a window and an effect path, so timing and
 * effect choice can be checked.
 */
package app.video.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.videoshare.callback.LGAIVideoEditorShareCallback;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGAIVideoEditorShareDTO;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;
import com.ss.union.sdk.videoshare.result.LGBaseResult;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import app.video.common.permission.request.PermissionRequester;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AiVideoEditorTest {
    /**
     * The two storage permissions: setUp grants them so edits skip the prompt, and the failure
     * test denies them to reach the permission error.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> progress = new ArrayList<>();
    private final List<LGBaseResult> answers = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        // Clears the singleton so each test starts from a new ShareManager rather than one left in
        // use by the previous test.
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("42").mChannel("ch").appName("Game").build());
        shadowOf(app).grantPermissions(STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the manager's share resources after each test, which matters because setUp
        // replaces the singleton reference without releasing the old one.
        ShareManager.getInstance().releaseShare();
    }

    @Test
    public void editReturnsTheEditedFile() throws Exception {
        // A 20 s clip with no follow-up share, so the answer is the edit result itself.
        LGAIVideoEditorShareResult result = (LGAIVideoEditorShareResult) edit(video("clip.mp4", 20000), false);
        assertEquals(0, result.getErrNo());
        assertTrue(new File(result.aiEditedVideoPath).exists());
        // The final progress report is 100, so progress runs to completion before the success
        // answer arrives.
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    @Test
    public void shareHandsTheVideosToTheDouyinApp() throws Exception {
        douyinInstalled();
        LGDouYinShareDTO dto = new LGDouYinShareDTO();
        dto.activity = game;
        // Two real files of 5 s and 6 s; the intent must carry both paths in this order.
        dto.pathList.addAll(Arrays.asList(video("a.mp4", 5000), video("b.mp4", 6000)));
        ShareManager.getInstance().startDouyinShare(shareCallback(), dto);
        assertEquals(0, answers.get(0).getErrNo());
        Intent handed = shadowOf(game).getNextStartedActivity();
        assertEquals(DouyinSharer.DOUYIN_PACKAGE, handed.getPackage());
        assertEquals(dto.pathList, handed.getStringArrayListExtra(DouyinSharer.EXTRA_PATHS));

        // Adds a path whose file is never written, so the second share of the same DTO fails with
        // -4002, the second answer in the list.
        dto.pathList.add(new File(game.getExternalFilesDir(null), "gone.mp4").getPath());
        ShareManager.getInstance().startDouyinShare(shareCallback(), dto);
        assertEquals(-4002, answers.get(1).getErrNo());
    }

    @Test
    public void speedFactorAndEffectWindowsFollowTheLength() throws Exception {
        // Speed grows with length and the last window ends at the sped-up length: 12000 stays at
        // 1.0 with windows ending at 12000, 28000 / 2.0 = 14000, and 45000 / 3.0 = 15000, which is
        // split into three 5000-long windows.
        assertEquals(Arrays.asList("speed=1.0", "0 5000", "5001 12000"), timeline(12000));
        assertEquals(Arrays.asList("speed=2.0", "0 5000", "5001 14000"), timeline(28000));
        assertEquals(Arrays.asList("speed=3.0", "0 5000", "5001 10000", "10001 15000"), timeline(45000));
    }

    @Test
    public void neighbouringEffectsDifferUnlessThereIsOnlyOne() throws Exception {
        // Makes the effects directory hold exactly one entry, so the 12 s clip's two windows (see
        // the timeline test) must both use it.
        File only = new File(AiVideoEditor.getEffectsDir(game), "effect_only");
        assertTrue(only.mkdirs());
        assertEquals(Arrays.asList("effect_only", "effect_only"), effects(edit(video("clip.mp4", 12000), false)));
        assertTrue(only.delete());

        // A 150 s clip yields ten effect windows, and no two neighbouring windows may pick the
        // same effect.
        List<String> effects = effects(edit(video("long.mp4", 150000), false));
        assertEquals(10, effects.size());
        for (int i = 1; i < effects.size(); i++) {
            assertNotEquals(effects.get(i - 1), effects.get(i));
        }
    }

    private static List<String> effects(LGBaseResult result) throws Exception {
        List<String> effects = new ArrayList<>();
        for (String line : compiled(result)) {
            if (line.startsWith("effect ")) {
                // Keeps only the file name after the last path separator, so the comparison
                // ignores where the effects directory lives.
                effects.add(line.substring(line.lastIndexOf(File.separatorChar) + 1));
            }
        }
        return effects;
    }

    @Test
    public void failuresComeFromTheFirstCheckThatFails() throws Exception {
        // Checks run in a fixed order, and each failing edit adds one answer; a missing file fails
        // with -3002.
        assertEquals(-3002, edit(new File(game.getExternalFilesDir(null), "missing.mp4").getPath(), false).getErrNo());
        String unreadable = new File(game.getExternalFilesDir(null), "unreadable.mp4").getPath();
        // Sixteen zero bytes with no registered metadata, so the file exists but cannot be read as
        // a video and also gives -3002.
        Files.write(new File(unreadable).toPath(), new byte[16]);
        assertEquals(-3002, edit(unreadable, false).getErrNo());
        // 2999 ms is just under three seconds and is rejected as too short with -3001.
        assertEquals(-3001, edit(video("short.mp4", 2999), false).getErrNo());
        String[] abis = Build.SUPPORTED_ABIS;
        // Only an x86_64 ABI is reported, which fails with -3006; the finally block restores the
        // real list so later edits and tests are unaffected.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"x86_64"});
        try {
            assertEquals(-3006, edit(video("clip.mp4", 20000), false).getErrNo());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
        shadowOf(app).denyPermissions(STORAGE);
        startEdit(video("clip.mp4", 20000), false);
        // Idling the main looper lets the permission request fragment attach before the test looks
        // it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionRequester.RequestFragment request = (PermissionRequester.RequestFragment) game.getFragmentManager().findFragmentByTag("tt_permission_request");
        // Answers the request as the system would, with every permission denied, which ends the
        // edit with -3005.
        request.onRequestPermissionsResult(0x7001, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(-3005, await().getErrNo());
        // Five failures give exactly five answers, so no check answered twice.
        assertEquals(5, answers.size());
    }

    @Test
    public void editedFileIsDeletedWhenItsShareFails() throws Exception {
        // Share is requested but no Douyin package is installed, so the edit succeeds and the
        // share then fails with -4001.
        LGAIVideoEditorShareResult result = (LGAIVideoEditorShareResult) edit(video("clip.mp4", 20000), true);
        assertEquals(-4001, result.getErrNo());
        assertNull(result.aiEditedVideoPath);
        // The edited file was written to the share directory and must be deleted once its share
        // fails, leaving that directory empty.
        File[] left = new File(com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO.getShareFilePath()).listFiles();
        assertEquals(0, left.length);
        // Progress was still reported, proving the edit itself ran before the share failed.
        assertFalse(progress.isEmpty());
    }

    private List<String> timeline(int durationMs) throws Exception {
        List<String> got = new ArrayList<>();
        for (String line : compiled(edit(video("clip" + durationMs + ".mp4", durationMs), false))) {
            if (line.startsWith("clip ")) {
                // The third token of a "clip" line is the speed setting, such as "speed=2.0".
                got.add(line.split(" ")[2]);
            } else if (line.startsWith("effect ")) {
                String[] parts = line.split(" ");
                // The two tokens after "effect" are the window's start and end in milliseconds.
                got.add(parts[1] + " " + parts[2]);
            }
        }
        return got;
    }

    private static List<String> compiled(LGBaseResult result) throws Exception {
        // Reads the edited output as plain text lines, so this helper depends on the result's path
        // being set.
        return Files.readAllLines(new File(((LGAIVideoEditorShareResult) result).aiEditedVideoPath).toPath());
    }

    private LGBaseResult edit(String input, boolean share) throws InterruptedException {
        startEdit(input, share);
        return await();
    }

    private void startEdit(String input, boolean share) {
        LGAIVideoEditorShareDTO dto = new LGAIVideoEditorShareDTO();
        dto.activity = game;
        dto.inputVideoPath = input;
        dto.dyShareAfterEditedVideo = share;
        // Success and failure go into the same list, so tests tell them apart only by the error
        // number.
        ShareManager.getInstance().startAiEdit(dto, new LGAIVideoEditorShareCallback() {
            @Override
            public void onSuc(LGAIVideoEditorShareResult result) {
                answers.add(result);
            }

            @Override
            public void onFail(LGAIVideoEditorShareResult result) {
                answers.add(result);
            }

            @Override
            public void onEditingProgress(int percent) {
                progress.add(percent);
            }
        });
    }

    /**
     * The edit runs on the SDK's threads and answers on the main looper.
     */
    private LGBaseResult await() throws InterruptedException {
        // Counts answers first so that any answer arriving after this point counts as the new one;
        // the loop waits at most 500 × 10 ms, about 5 s, idling the main looper each round so
        // posted callbacks run.
        int before = answers.size();
        for (int i = 0; i < 500 && answers.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(answers.size() - 1);
    }

    private LGDouYinShareCallback shareCallback() {
        return new LGDouYinShareCallback() {
            @Override
            public void onSuc(LGDouYinShareResult result) {
                answers.add(result);
            }

            @Override
            public void onFail(LGDouYinShareResult result) {
                answers.add(result);
            }

            @Override
            public void onSaveAlbum(ArrayList list) {
            }
        };
    }

    private String video(String name, int durationMs) throws Exception {
        // The file is written under the activity's external files directory, and its metadata
        // claims durationMs.
        return RecordHost.encode(new File(game.getExternalFilesDir(null), name).getPath(), durationMs);
    }

    private void douyinInstalled() {
        // Registering a package named DOUYIN_PACKAGE is enough for the share to see Douyin as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = DouyinSharer.DOUYIN_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
