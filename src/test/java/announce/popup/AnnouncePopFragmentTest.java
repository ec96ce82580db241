/*
 * Drives MobileActivity's announcement flow under Robolectric. Each test builds an announcement
 * list, starts the activity through startWithAnnounces and reads the shown AnnouncePopFragment's
 * views by resource name. setUp points the SDK's log host at a stub server and initialises the SDK
 * before every test. Main-looper idling after each click lets the fragment move on. The update
 * test also serves a 64 KiB body from a local HTTP server to watch AnnounceDownloader.
 */
package announce.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.AppLogThreads;
import com.ss.union.gamecommon.applog.GameAppLogReaper;
import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import light.game.sdk.base.download.DownloadRecords;
import sdk.light.union.common.download.AnnounceDownloader;
import example.Host;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncePopFragmentTest {

    private Application app;
    private StubServer logServer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.forgetFileProviderFolders();
        logServer = StubServer.start(null);
        // The log host preference is written before init, so the SDK's log traffic goes to the
        // stub server.
        app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putString("log_host", logServer.url()).commit();
        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("164970").mChannel("c").appName("Game").build());
    }

    @After
    public void tearDown() throws Exception {
        // The pop-up leaves the downloader watching installs on this test's application.
        AnnounceDownloader.getInstance().setActive(app, false);
        AppLogThreads.stop();
        logServer.stop();
    }

    static AnnounceInfo announce(long id, AnnounceInfo.Type type, String url) {
        AnnounceInfo announce = new AnnounceInfo();
        announce.noticeId = id;
        announce.type = type.value;
        announce.title = "title " + id;
        announce.buttonText = "button " + id;
        announce.url = url;
        announce.label = "label " + id;
        return announce;
    }

    /**
     * Lets the SDK build its own launch intent, then replays that intent into a Robolectric
     * activity. Idling afterwards means the assertions see the state after any posted work has
     * run.
     */
    private ActivityController<MobileActivity> start(ArrayList<AnnounceInfo> announces) {
        MobileActivity.startWithAnnounces(app, 3, announces);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<MobileActivity> controller = Robolectric.buildActivity(MobileActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static AnnouncePopFragment shown(MobileActivity activity) {
        return (AnnouncePopFragment) activity.getSupportFragmentManager().findFragmentByTag("AnnouncePopFragment");
    }

    private static <T extends android.view.View> T view(MobileActivity activity, String name) {
        return shown(activity).getView().findViewById(ResourceUtil.getInstance().getId("id", name));
    }

    @Test
    public void announcementsShownInOrderThenTheActivityFinishes() {
        ArrayList<AnnounceInfo> announces = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            announces.add(announce(i, AnnounceInfo.Type.ANNOUNCE, "https://example.test/notice/" + i));
        }
        MobileActivity activity = start(announces).get();
        for (int i = 1; i <= 3; i++) {
            assertEquals("title " + i, ((TextView) view(activity, "announce_title")).getText().toString());
            assertEquals("button " + i, ((TextView) view(activity, "action_btn")).getText().toString());
            assertEquals("https://example.test/notice/" + i, shadowOf((WebView) view(activity, "webview")).getLastLoadedUrl());
            assertFalse(activity.isFinishing());
            // Showing an announcement stores a show time under its notice id, read back here as a
            // string key.
            assertTrue(GameLogStore.getInstance(app).getAnnounceShowTime(String.valueOf(i)) > 0);
            ((TextView) view(activity, "action_btn")).performClick();
            // Idling delivers any work the click posted before the next announcement's views are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The activity finishes only after the third click, on the last announcement.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingListOrUrlClosesAtOnce() {
        Intent noList = new Intent(app, MobileActivity.class).putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_ANNOUNCE_CODE);
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, noList).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // An announce flow with no list extra finishes during setup.
        assertTrue(activity.isFinishing());

        ArrayList<AnnounceInfo> noUrl = new ArrayList<>();
        noUrl.add(announce(4, AnnounceInfo.Type.ANNOUNCE, ""));
        noUrl.add(announce(5, AnnounceInfo.Type.ANNOUNCE, "https://example.test/notice/5"));
        // A single announcement with an empty URL is enough to close the flow, even with a valid
        // one after it.
        assertTrue(start(noUrl).get().isFinishing());
    }

    @Test
    public void backGoesToTheFragmentFirst() {
        ArrayList<AnnounceInfo> announces = new ArrayList<>();
        announces.add(announce(6, AnnounceInfo.Type.ANNOUNCE, "https://example.test/notice/6"));
        announces.add(announce(7, AnnounceInfo.Type.ANNOUNCE, "https://example.test/notice/7"));
        MobileActivity activity = start(announces).get();
        // The first back press moves to the next announcement rather than closing the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("title 7", ((TextView) view(activity, "announce_title")).getText().toString());
        // On the last announcement, back finishes at once, without idling the looper.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherFlowFinishesWithResultOk() {
        Intent login = new Intent(app, MobileActivity.class).putExtra(MobileActivity.BUNDLE_FLOW_TYPE, MobileActivity.FLOW_LOGIN);
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, login).setup().get();
        // A flow type other than the announcement one finishes during setup and reports RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void updateDownloadStartedOnceAndReportedOnce() throws Exception {
        final AtomicInteger gets = new AtomicInteger();
        // Port 0 takes a free port. The handler counts requests and sends 64 << 10 = 65536 zero
        // bytes with a fixed length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.apk", exchange -> {
            gets.incrementAndGet();
            byte[] body = new byte[64 << 10];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AnnounceInfo update = announce(8, AnnounceInfo.Type.UPDATE_VERSION, "https://example.test/update/8");
            update.downloadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
            update.appName = "Game 2.0";
            ArrayList<AnnounceInfo> announces = new ArrayList<>();
            announces.add(update);
            MobileActivity activity = start(announces).get();
            // The test expects the downloader's item id to be the absolute hash of the download
            // URL, with the finished file under files/downloads.
            long id = Math.abs(update.downloadUrl.hashCode());
            File apk = new File(app.getFilesDir(), "downloads/" + id + ".apk");
            // Showing the update starts its download on a worker. The loop waits up to 500 × 10 ms
            // = 5 s for the renamed file, idling the looper meanwhile.
            for (int i = 0; i < 500 && !apk.exists(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(64 << 10, apk.length());

            GameLogStore store = GameLogStore.getInstance(app);
            ((TextView) view(activity, "action_btn")).performClick();
            // The first click records a download event with position update_window.
            assertEquals("update_window", store.getDownloadEvent(id).position);
            DownloadRecords.Download marker = store.getDownloadEvent(id);
            // The marker rewrites the stored event. The check after the second click passes only
            // if the event read back for this id still carries the marker, that is, if the click
            // recorded nothing new.
            marker.position = "seen";
            store.insertDownloadEvent(marker);
            ((TextView) view(activity, "action_btn")).performClick();
            assertEquals("seen", store.getDownloadEvent(id).position);
            // The already finished download is not fetched again: the server saw a single request.
            assertEquals(1, gets.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void agreementClickReportsWhetherTheUserDeclined() throws Exception {
        final List<JSONObject> clicks = new ArrayList<>();
        // Constructed only for its override, which collects the extra JSON of every window_click
        // event; the test relies on the SDK's events reaching this reaper.
        new GameAppLogReaper(app, GameSdk.getInstance()) {
            @Override
            public void uploadGamePeriod(String category, String tag, String label, long value, long extValue, boolean realtime, JSONObject extra) {
                if ("window_click".equals(tag)) {
                    clicks.add(extra);
                }
            }
        };
        ArrayList<AnnounceInfo> announces = new ArrayList<>();
        announces.add(announce(9, AnnounceInfo.Type.USER_AGGREMENT, "https://example.test/agreement/9"));
        announces.add(announce(10, AnnounceInfo.Type.USER_AGGREMENT, "https://example.test/agreement/10"));
        MobileActivity activity = start(announces).get();
        ImageView agreementSwitch = view(activity, "user_agreement_switch");
        ((View) view(activity, "user_agreement_layout")).performClick();
        assertEquals(ResourceUtil.getInstance().getId("drawable", "tt_ss_deny_user_agreement"), shadowOf(agreementSwitch.getDrawable()).getCreatedFromResId());
        ((TextView) view(activity, "action_btn")).performClick();
        // Idling lets the flow move to the second agreement before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) view(activity, "action_btn")).performClick();

        // There is one click per agreement. The declined one reports error_code 1 with
        // event_type_value authorize_window; the next, with its switch untouched, reports
        // error_code 0.
        assertEquals(2, clicks.size());
        assertEquals(1, clicks.get(0).getInt("error_code"));
        assertEquals("authorize_window", clicks.get(0).getString("event_type_value"));
        assertEquals(0, clicks.get(1).getInt("error_code"));
    }
}
