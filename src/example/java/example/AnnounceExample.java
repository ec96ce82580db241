/*
 * Opens `MobileActivity` with four `AnnounceInfo` entries and acts as the user: goes back, taps
 * the agreement switch and its button, then the update button. Each action is followed by running
 * the main looper. `Host.startGame` serves the update apk from the stub server. `view()` looks up
 * widgets inside the fragment tagged "AnnouncePopFragment". Afterwards the show times and the
 * download record are read from `GameLogStore`, and the game is restarted to print its events.
 * `endGame` runs in `finally` so the server stops even on failure.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import light.game.sdk.base.download.DownloadRecords;
import server.StubServer;

/**
 * Announcement pop-ups: the game hands the SDK a notice, a user agreement, an update whose new
 * version is on the stub server, and one without a page; the user declines the agreement, goes
 * back from the notice and takes the update.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnounceExample {

    @Test
    public void announcements() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 512 << 10 is 524288 bytes, 512 KiB, served under the name "game_2.0.apk".
        StubServer server = Host.startGame(app, "game_2.0.apk", 512 << 10);
        try {
            System.out.println("== Announcement pop-ups");
            ArrayList<AnnounceInfo> announces = new ArrayList<>();
            announces.add(announce(301, AnnounceInfo.Type.ANNOUNCE, "Server maintenance", "Got it", "https://example.test/notice/301"));
            AnnounceInfo agreement = announce(302, AnnounceInfo.Type.USER_AGGREMENT, "User agreement", "Continue", "https://example.test/agreement/302");
            agreement.agreementText = "I agree to the user agreement";
            announces.add(agreement);
            AnnounceInfo update = announce(303, AnnounceInfo.Type.UPDATE_VERSION, "Version 2.0", "Update now", "https://example.test/update/303");
            // Same file name as the one passed to `startGame`, so the download hits the served
            // apk.
            update.downloadUrl = server.url() + "/game_2.0.apk";
            update.appName = "Example Game 2.0";
            update.packageName = "com.example.game";
            announces.add(update);
            // An empty url gives this announcement no page to load.
            announces.add(announce(304, AnnounceInfo.Type.ANNOUNCE, "No page", "OK", ""));

            // The shadow app records the launch instead of starting it, and the next line takes
            // that intent to build the activity.
            MobileActivity.startWithAnnounces(app, 1, announces);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // `setup()` takes the activity through create, start and resume, so the fragment is
            // attached before the first `print`.
            MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            print(activity);
            System.out.println("  back");
            // Back is pressed on the first announcement, which moves the pop-up on to the next
            // one.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();

            print(activity);
            ImageView agreementSwitch = view(activity, "user_agreement_switch");
            ((View) view(activity, "user_agreement_layout")).performClick();
            // Tells agreed from declined by comparing the resource id the switch's drawable was
            // created from with the id of "tt_ss_agree_user_agreement".
            System.out.println("  agreement switch tapped: "
                    + (shadowOf(agreementSwitch.getDrawable()).getCreatedFromResId() == ResourceUtil.getInstance().getId("drawable", "tt_ss_agree_user_agreement") ? "agreed" : "declined"));
            System.out.println("  button");
            ((View) view(activity, "action_btn")).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            print(activity);
            long downloadId = Math.abs(update.downloadUrl.hashCode());
            File apk = new File(app.getFilesDir(), "downloads/" + downloadId + ".apk");
            // Waits up to 1000 × 10 ms for the installer intent. `peek` leaves it queued, so
            // `getNextStartedActivity` below still returns it; after a timeout that call returns
            // null and throws.
            for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("  update downloaded: " + apk.length() + " bytes, offered to the installer: "
                    + shadowOf(app).getNextStartedActivity().getType());
            System.out.println("  button");
            ((View) view(activity, "action_btn")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("the last (no page) closed at once; activity finished: " + activity.isFinishing());

            GameLogStore store = GameLogStore.getInstance(app);
            for (AnnounceInfo announce : announces) {
                // A stored show time above 0 counts as shown.
                System.out.println("announcement " + announce.noticeId + " recorded as shown: " + (store.getAnnounceShowTime(String.valueOf(announce.noticeId)) > 0));
            }
            DownloadRecords.Download download = store.getDownloadEvent(downloadId);
            System.out.println("update's download record: id " + download.id + ", notice " + download.noticeId + ", position " + download.position);

            Host.restartAndPrintEvents(app, server);
        } finally {
            Host.endGame(app, server);
        }
    }

    /**
     * The label is built from the id, so 301 gives "announce_301".
     */
    private static AnnounceInfo announce(long id, AnnounceInfo.Type type, String title, String button, String url) {
        AnnounceInfo announce = new AnnounceInfo();
        announce.noticeId = id;
        announce.type = type.value;
        announce.label = "announce_" + id;
        announce.title = title;
        announce.buttonText = button;
        announce.url = url;
        return announce;
    }

    /**
     * `getView()` is null when the fragment is not showing, and the lookup would then throw
     * `NullPointerException`.
     */
    private static <T extends View> T view(MobileActivity activity, String name) {
        View shown = activity.getSupportFragmentManager().findFragmentByTag("AnnouncePopFragment").getView();
        return shown.findViewById(ResourceUtil.getInstance().getId("id", name));
    }

    /**
     * The agreement text is appended only while the agreement layout is `VISIBLE`.
     */
    private static void print(MobileActivity activity) {
        System.out.println("shown: title \"" + ((TextView) view(activity, "announce_title")).getText()
                + "\", button \"" + ((TextView) view(activity, "action_btn")).getText()
                + "\", page " + shadowOf((WebView) view(activity, "webview")).getLastLoadedUrl()
                + (((View) view(activity, "user_agreement_layout")).getVisibility() == View.VISIBLE
                ? ", agreement \"" + ((TextView) view(activity, "user_agreement_btn")).getText() + "\"" : ""));
    }
}
