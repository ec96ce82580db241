/*
 * Drives the floating cross-promotion window end to end. Each test stores a promotion row and a
 * playable video in GameLogStore, then FloatWindowManager.create2 builds the default window. The
 * tests check the window's view, its layout position, its button label and the show count
 * AnnounceTracker reports. A click runs a real download from the stub server returned by
 * Host.startGame, and the main looper is idled by hand so posted UI updates run. Each test ends by
 * destroying the window and stopping the app log threads and the server.
 */
package com.ss.union.gamecommon.floatUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.applog.AppLogThreads;
import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.core.game.common.data.promotion.AnnounceTracker;
import example.Host;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    private Application app;
    private Activity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // game.apk is the file the server serves and 1 << 20 is its size in bytes, which the click
        // test checks on disk.
        server = Host.startGame(app, "game.apk", 1 << 20);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the default window. Without this, the next create2 would keep the old window, as
        // secondCreateKeepsTheWindowThere shows.
        FloatWindowManager.destroyDefault();
        AppLogThreads.stop();
        server.stop();
    }

    /** A promotion whose video is downloaded to a file the media player knows. */
    private CrossPromotion promotion(int recId, int startDownload) throws Exception {
        CrossPromotion promotion = new CrossPromotion();
        promotion.setRecId(recId);
        // Ordinary promotions pass 0 here; showType3PromotionIsDeletedOnDismiss passes 3.
        promotion.setStartDownload(startDownload);
        promotion.setVideoDownload(true);
        promotion.setPkgName("com.example.promoted" + recId);
        promotion.setGameName("Promoted " + recId);
        // Points the download at the file the stub server serves, so a click fetches 1 << 20
        // bytes.
        promotion.setDownloadUrl(server.url() + "/game.apk");
        return promotion;
    }

    private void store(CrossPromotion... promotions) throws Exception {
        GameLogStore store = GameLogStore.getInstance(app);
        store.replaceCrossPromotions(Arrays.asList(promotions));
        for (CrossPromotion promotion : promotions) {
            File video = new File(app.getFilesDir(), "video_" + promotion.getId() + ".mp4");
            // The file stays empty. What makes it playable is registering its path with
            // ShadowMediaPlayer below, with a 3000 ms duration and no preparation delay.
            // videoThatCannotPlayShowsNothing skips that registration.
            new FileOutputStream(video).close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            store.updateVideoDownload(promotion.getId(), true, video.getPath());
        }
    }

    private View windowView() {
        FloatWindow window = FloatWindowManager.getDefault();
        // Returns null when no default window exists, so callers can assert the window is gone.
        return window == null ? null : ((FloatWindowImpl) window).getView();
    }

    private String buttonText() {
        return ((TextView) windowView().findViewById(ResourceUtil.getInstance().getId("id", "tv_game_download"))).getText().toString();
    }

    /** Taps the window and returns the button's texts until the download is done. */
    private List<String> clickAndFollow() throws Exception {
        // The watcher is added before the click so that the first label change is recorded too.
        final List<String> texts = new ArrayList<>();
        ((TextView) windowView().findViewById(ResourceUtil.getInstance().getId("id", "tv_game_download"))).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        windowView().performClick();
        // Polls up to 500 times, 10 ms apart, idling the main looper each round so the UI updates
        // posted by the download run. It stops as soon as "安装" (install) appears.
        for (int i = 0; i < 500 && !texts.contains("安装"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return texts;
    }

    @Test
    public void windowShownClickDownloadsDestroyRemoves() throws Exception {
        store(promotion(11, 0));
        FloatWindowManager.create2(activity, 0, 0);
        // Idles the main looper so posted UI work runs before the view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View view = windowView();
        assertNotNull(view);
        assertTrue(view.isAttachedToWindow());
        // Showing the window once raises the promotion's show count from 0 to 1.
        assertEquals(1, AnnounceTracker.getInstance(app).getCrossPromotion().getShowCount());
        // Before any download the button reads "立即试玩！" (play now).
        assertEquals("立即试玩！", buttonText());

        List<String> texts = clickAndFollow();
        // The first label change is a "下载中 " (downloading) text, and the last is "安装" once the
        // file is complete.
        assertTrue(texts.toString(), texts.get(0).startsWith("下载中 "));
        assertEquals("安装", texts.get(texts.size() - 1));
        // The APK is saved under files/downloads, named by the promotion id, at the full served
        // size.
        assertEquals(1 << 20, new File(app.getFilesDir(), "downloads/11.apk").length());

        FloatWindowManager.destroyDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FloatWindowManager.getDefault());
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void positionFallsBackTo80And30PercentOfTheScreen() throws Exception {
        store(promotion(12, 0));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // Each row holds x and y passed in, then the expected x and y. Zero, the full screen size
        // and negative values all fall back to 80% of the width and 30% of the height, while 10,
        // 20, inside the screen, is kept. On a 1000-pixel-wide screen the fallback x is (int)
        // (1000 * 0.8f) = 800.
        int[][] cases = {{0, 0, (int) (width * 0.8f), (int) (height * 0.3f)}, {width, height, (int) (width * 0.8f), (int) (height * 0.3f)},
                {-5, -5, (int) (width * 0.8f), (int) (height * 0.3f)}, {10, 20, 10, 20}};
        for (int[] c : cases) {
            FloatWindowManager.create2(activity, c[0], c[1]);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) windowView().getLayoutParams();
            assertEquals(c[2], params.x);
            assertEquals(c[3], params.y);
            // Destroyed before the next case, since a second create2 would keep the existing
            // window and its position.
            FloatWindowManager.destroyDefault();
        }
    }

    @Test
    public void secondCreateKeepsTheWindowThere() throws Exception {
        store(promotion(13, 0));
        FloatWindowManager.create2(activity, 0, 0);
        FloatWindow first = FloatWindowManager.getDefault();
        // The second call neither replaces the window nor counts another show.
        FloatWindowManager.create2(activity, 0, 0);
        assertSame(first, FloatWindowManager.getDefault());
        assertEquals(1, AnnounceTracker.getInstance(app).getCrossPromotion().getShowCount());
    }

    @Test
    public void videoThatCannotPlayShowsNothing() throws Exception {
        GameLogStore store = GameLogStore.getInstance(app);
        store.replaceCrossPromotions(Arrays.asList(promotion(14, 0)));
        File notAVideo = new File(app.getFilesDir(), "broken.mp4");
        new FileOutputStream(notAVideo).close();
        // Marked as downloaded, but the path was never registered with ShadowMediaPlayer, so it
        // cannot play. No window is made and the show count stays 0.
        store.updateVideoDownload(14, true, notAVideo.getPath());

        FloatWindowManager.create2(activity, 0, 0);
        assertNull(FloatWindowManager.getDefault());
        assertEquals(0, AnnounceTracker.getInstance(app).getCrossPromotion().getShowCount());
    }

    @Test
    public void buttonTextFollowsTheDownloadState() throws Exception {
        store(promotion(15, 0));
        File downloaded = new File(app.getFilesDir(), "downloads/15.apk");
        downloaded.getParentFile().mkdirs();
        // An empty file at the download path is enough for the button to offer "安装" (install).
        new FileOutputStream(downloaded).close();
        FloatWindowManager.create2(activity, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装", buttonText());
        // Destroyed so that the next create2 builds a new window for promotion 16 instead of
        // keeping this one.
        FloatWindowManager.destroyDefault();

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promoted16";
        shadowOf(app.getPackageManager()).installPackage(installed);
        store(promotion(16, 0));
        FloatWindowManager.create2(activity, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // With the promoted package installed, the button reads "打开" (open).
        assertEquals("打开", buttonText());
    }

    @Test
    public void aFloatWithNoPromotionIsNeverAddedAndDismissesQuietly() {
        // A FloatPhone with a null promotion: show() is expected not to attach the view, and
        // dismiss() to return without error.
        FloatPhone phone = new FloatPhone(activity, null);
        View view = new View(activity);
        phone.setView(view);
        phone.show();
        phone.dismiss();
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void showType3PromotionIsDeletedOnDismiss() throws Exception {
        // Promotion 17 is built with 3 as its second argument. The test expects it to be gone
        // after the dismiss, leaving 18 as the tracker's pick.
        store(promotion(17, 3), promotion(18, 0));
        FloatWindowManager.create2(activity, 0, 0);
        FloatWindowManager.destroyDefault();
        assertEquals(18, AnnounceTracker.getInstance(app).getCrossPromotion().getId());
    }
}
