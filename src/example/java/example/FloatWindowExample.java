/*
 * Seeds `GameLogStore` with two promotions and marks the second one's video as downloaded. That
 * video is an empty file whose 15000 ms duration and 160x90 frame come from Robolectric's shadows.
 * The test opens the float window, taps it to download the promoted apk from the stub server,
 * calls `create2` again, destroys the window and finally tries to open it with no stored
 * promotion. Button texts are collected by a `TextWatcher` while the main looper is run in a
 * polling loop.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.floatUtil.FloatWindow;
import com.ss.union.gamecommon.floatUtil.FloatWindowImpl;
import com.ss.union.gamecommon.floatUtil.FloatWindowManager;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.core.game.common.data.promotion.AnnounceTracker;
import server.StubServer;

/**
 * The cross-promotion float window: two promotions stored in the SDK's database, one with its
 * video downloaded; the game opens the window, the user taps it and the promoted game downloads
 * from the stub server; the game closes the window. The host's media decoder is told what the
 * downloaded video holds (Robolectric decodes no media).
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowExample {

    @Test
    public void floatWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 2 << 20 is 2097152 bytes, 2 MiB, served under the name "promoted.apk".
        StubServer server = Host.startGame(app, "promoted.apk", 2 << 20);
        try {
            System.out.println("== Cross-promotion float window");
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();

            // What the SDK stored when it fetched the promotions: the second one's video is downloaded.
            File video = new File(app.getFilesDir(), "promotion_202.mp4");
            // The empty file only needs to exist; the duration and frame the media classes report
            // come from the shadows below.
            new FileOutputStream(video).close();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(15000, 0));
            // Registers a 160x90 bitmap as the frame at time 1 of that path.
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
            GameLogStore store = GameLogStore.getInstance(app);
            store.replaceCrossPromotions(Arrays.asList(
                    promotion(201, "com.example.racing", "Racing", server.url() + "/racing.apk"),
                    promotion(202, "com.example.puzzle", "Puzzle", server.url() + "/promoted.apk")));
            // Links promotion 202 with the prepared video path.
            store.updateVideoDownload(202, true, video.getPath());

            FloatWindowManager.create2(game, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            // The cast assumes `create2` left a default window and that it is a `FloatWindowImpl`.
            View view = ((FloatWindowImpl) FloatWindowManager.getDefault()).getView();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            TextView button = view.findViewById(ResourceUtil.getInstance().getId("id", "tv_game_download"));
            System.out.println("window shown at x=" + params.x + ", y=" + params.y + " (screen "
                    + app.getResources().getDisplayMetrics().widthPixels + "x" + app.getResources().getDisplayMetrics().heightPixels
                    + "), cover: " + view.findViewById(ResourceUtil.getInstance().getId("id", "video_layout")).getBackground().getClass().getSimpleName()
                    + ", button: " + button.getText() + ", show count: " + AnnounceTracker.getInstance(app).getCrossPromotion().getShowCount());

            // Records every text the download button takes after the tap.
            final List<String> texts = new ArrayList<>();
            button.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    texts.add(s.toString());
                }
            });
            view.performClick();
            // Waits up to 1000 × 10 ms until the recorded texts contain the expected button text,
            // running main-looper tasks on each round.
            for (int i = 0; i < 1000 && !texts.contains("安装"); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Indexing assumes at least two texts; with fewer, `get(1)` or `get(size - 2)` throws.
            System.out.println("after a tap the button showed " + texts.size() + " texts: " + texts.get(0) + ", " + texts.get(1)
                    + " ... " + texts.get(texts.size() - 2) + ", " + texts.get(texts.size() - 1));
            // The file name uses recId 202, matching the promotion whose url points at
            // "promoted.apk".
            System.out.println("downloaded: " + new File(app.getFilesDir(), "downloads/202.apk").length() + " bytes, offered to the installer: "
                    + shadowOf(app).getNextStartedActivity().getType());

            // The reference is kept to check whether the second `create2` reuses the same window
            // object.
            FloatWindow window = FloatWindowManager.getDefault();
            FloatWindowManager.create2(game, 0, 0);
            System.out.println("create2 again: same window " + (window == FloatWindowManager.getDefault())
                    + ", show count: " + AnnounceTracker.getInstance(app).getCrossPromotion().getShowCount());

            FloatWindowManager.destroyDefault();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("destroyDefault: window " + FloatWindowManager.getDefault() + ", view attached: " + view.isAttachedToWindow());

            // With the stored list emptied, the next `create2` has no promotion to show.
            store.replaceCrossPromotions(new ArrayList<CrossPromotion>());
            FloatWindowManager.create2(game, 0, 0);
            System.out.println("no stored promotion: window " + FloatWindowManager.getDefault());

            Host.restartAndPrintEvents(app, server);
        } finally {
            Host.endGame(app, server);
        }
    }

    /**
     * Fills only the four fields these examples read back.
     */
    private static CrossPromotion promotion(int recId, String packageName, String name, String downloadUrl) {
        CrossPromotion promotion = new CrossPromotion();
        promotion.setRecId(recId);
        promotion.setPkgName(packageName);
        promotion.setGameName(name);
        promotion.setDownloadUrl(downloadUrl);
        return promotion;
    }
}
