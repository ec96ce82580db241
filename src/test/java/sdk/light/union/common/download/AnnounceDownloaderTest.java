package sdk.light.union.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ss.union.gamecommon.applog.GameLogStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import light.game.sdk.base.download.DownloadRecords;
import sdk.light.download.api.core.status.DownloadInfo;
import sdk.light.download.api.core.task.DownloadCause;
import sdk.light.download.api.core.task.DownloadListener;
import sdk.light.download.api.core.task.DownloadModel;

@RunWith(RobolectricTestRunner.class)
public class AnnounceDownloaderTest {

    private Application app;
    private HttpServer server;
    private String base;

    /** Writes each callback as a line: "start NEW", "active 42", "finished", ... */
    static class Recorder implements DownloadListener {
        final List<String> states = new ArrayList<>();

        public void onDownloadStart(DownloadModel model, DownloadCause cause) { states.add("start " + cause); }
        public void onDownloadActive(DownloadInfo info, int percent) { states.add("active " + percent); }
        public void onDownloadPaused(DownloadInfo info, int percent) { states.add("paused"); }
        public void onDownloadFailed(DownloadInfo info) { states.add("failed"); }
        public void onDownloadFinished(DownloadInfo info) { states.add("finished"); }
        public void onIdle() { states.add("idle"); }
        public void onInstalled(DownloadInfo info) { states.add("installed"); }

        void await(String state) throws InterruptedException {
            for (int i = 0; i < 1000 && !states.contains(state); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(state + " in " + states, states.contains(state));
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the first test's files folder; each Robolectric test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        final byte[] body = new byte[4 << 20];
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length; i += 1 << 16) {
                    out.write(body, i, 1 << 16);
                    try { Thread.sleep(5); } catch (InterruptedException e) { return; }
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static File file(Application app, long id) {
        return new File(app.getFilesDir(), "downloads/" + id + ".apk");
    }

    @Test
    public void downloadFinishesWithRisingPercentsAndIsOfferedToTheInstaller() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Recorder recorder = new Recorder();
        AnnounceDownloader.getInstance().startDownload(activity, 1, base + "/game.apk", "Game", "com.example.game", "", recorder);
        recorder.await("finished");

        assertEquals("start NEW", recorder.states.get(0));
        int last = -1;
        for (String state : recorder.states.subList(1, recorder.states.size() - 1)) {
            int percent = Integer.parseInt(state.substring("active ".length()));
            assertTrue(recorder.states.toString(), percent > last);
            last = percent;
        }
        assertEquals(100, last);
        assertEquals(4 << 20, file(app, 1).length());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.example.game", GameLogStore.getInstance(app).getDownloadEvent(1).packageName);

        AnnounceDownloader.getInstance().handleClick(1, "update", -1L, 12, "update_window", "");
        DownloadRecords.Download click = GameLogStore.getInstance(app).getDownloadEvent(1);
        assertEquals(12, click.noticeId);
        assertEquals("update_window", click.position);
    }

    @Test
    public void cancelStopsTheDownloadAndAMissingFileFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Recorder cancelled = new Recorder();
        AnnounceDownloader.getInstance().startDownload(activity, 2, base + "/game.apk", "Game", "com.example.game", "", cancelled);
        AnnounceDownloader.getInstance().cancel(2);

        Recorder missing = new Recorder();
        AnnounceDownloader.getInstance().startDownload(activity, 3, base + "/none.apk", "None", "com.example.none", "", missing);
        missing.await("failed");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", cancelled.states.toString());
        assertFalse(file(app, 2).exists());
        assertFalse(new File(file(app, 2).getPath() + ".part").exists());
        assertFalse(file(app, 3).exists());
    }

    @Test
    public void performActionDoesWhatTheStateCallsFor() throws Exception {
        AnnounceDownloader downloader = AnnounceDownloader.getInstance();
        Recorder recorder = new Recorder();
        downloader.bind(app, 4, base + "/game.apk", "com.example.promoted", "Promoted", null, recorder);
        downloader.setActive(app, true);
        recorder.await("idle");

        downloader.performAction(4, 1, 7, -1, "", "com.example.promoted");
        recorder.await("active 1");
        downloader.performAction(4, 1, 7, -1, "", "com.example.promoted");
        recorder.await("paused");
        downloader.performAction(4, 1, 7, -1, "", "com.example.promoted");
        recorder.await("start RESUME");
        recorder.await("finished");
        assertEquals(4 << 20, file(app, 4).length());
        assertEquals(7, GameLogStore.getInstance(app).getDownloadEvent(4).recId);
        shadowOf(app).clearNextStartedActivities();

        downloader.performAction(4, 1, 7, -1, "", "com.example.promoted");
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.promoted";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.promoted");
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = "com.example.promoted";
        resolve.activityInfo.name = "com.example.promoted.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.promoted")));
        recorder.await("installed");
        downloader.performAction(4, 1, 7, -1, "", "com.example.promoted");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals("com.example.promoted", open.getPackage());
    }
}
