/*
 * Writes 64 KiB of seeded random bytes into a temporary folder that the stub server serves, then
 * runs three downloads through `AnnounceDownloader`. Each download reports to its own
 * `PrintingListener`, whose `last` field the test polls. The first download finishes and yields a
 * file, an installer intent and a recorded event. The second is cancelled straight after it
 * starts. The third asks for a file the server lacks and fails.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ss.union.gamecommon.applog.GameLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import light.game.sdk.base.download.DownloadRecords;
import sdk.light.download.api.core.status.DownloadInfo;
import sdk.light.download.api.core.task.DownloadCause;
import sdk.light.download.api.core.task.DownloadListener;
import sdk.light.download.api.core.task.DownloadModel;
import sdk.light.union.common.download.AnnounceDownloader;
import server.StubServer;

/**
 * Downloads: a game file from the stub file server, one cancelled, one the server does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

    /** Prints each state the downloader reports for one item. */
    static class PrintingListener implements DownloadListener {
        /**
         * Prefix printed before each state.
         */
        final String name;
        /**
         * `volatile` because callbacks may set it on another thread while `await` reads it on the
         * test thread. The empty start value means `await` waits for any named state.
         */
        volatile String last = "";

        PrintingListener(String name) {
            this.name = name;
        }

        private void print(String state) {
            last = state;
            System.out.println(name + ": " + state);
        }

        public void onDownloadStart(DownloadModel model, DownloadCause cause) { print("start (" + cause + ") " + model.url); }
        public void onDownloadActive(DownloadInfo info, int percent) { print("active " + percent + "%"); }
        public void onDownloadPaused(DownloadInfo info, int percent) { print("paused at " + percent + "%"); }
        public void onDownloadFailed(DownloadInfo info) { print("failed"); }
        public void onDownloadFinished(DownloadInfo info) { print("finished"); }
        public void onIdle() { print("idle"); }
        public void onInstalled(DownloadInfo info) { print("installed"); }

        /**
         * Polls up to 1000 × 10 ms and returns silently on timeout. The match is exact, so a state
         * such as "start (…) url" can never satisfy it.
         */
        void await(String state) throws InterruptedException {
            for (int i = 0; i < 1000 && !last.equals(state); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void downloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity is built without `setup()`; it is only handed to the downloader.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File folder = Files.createTempDirectory("served").toFile();
        byte[] game = new byte[64 * 1024];
        // Seed 1 makes the served bytes the same on every run.
        new Random(1).nextBytes(game);
        Files.write(new File(folder, "game.apk").toPath(), game);
        StubServer server = StubServer.start(folder);
        AnnounceDownloader downloader = AnnounceDownloader.getInstance();
        System.out.println("== Downloads from " + server.url());

        PrintingListener first = new PrintingListener("game.apk");
        downloader.startDownload(activity, 1, server.url() + "/game.apk", "Game", "com.example.game", null, first);
        downloader.attach(activity, true);
        first.await("finished");
        File file = new File(app.getFilesDir(), "downloads/1.apk");
        System.out.println("finished file: " + file.getName() + ", " + file.length() + " bytes");
        Intent install = shadowOf(app).getNextStartedActivity();
        System.out.println("offered to the installer: " + install.getAction() + " " + install.getType() + " " + install.getData());
        DownloadRecords.Download event = GameLogStore.getInstance(app).getDownloadEvent(1);
        System.out.println("recorded download event: id " + event.id + ", package " + event.packageName);

        PrintingListener second = new PrintingListener("second game.apk");
        downloader.startDownload(activity, 2, server.url() + "/game.apk", "Game", "com.example.game", null, second);
        // Cancelled right after starting. Its `last` value is printed only after the third
        // download fails, which leaves time for any late callbacks.
        downloader.cancel(2);
        PrintingListener missing = new PrintingListener("missing.apk");
        downloader.startDownload(activity, 3, server.url() + "/missing.apk", "Missing", "com.example.missing", null, missing);
        missing.await("failed");
        System.out.println("cancelled download: callbacks after cancel \"" + second.last + "\", file there: "
                + new File(app.getFilesDir(), "downloads/2.apk").exists());
        // `attach` is called with true before the downloads are awaited and with false once they
        // are done.
        downloader.attach(activity, false);
        server.stop();
    }
}
