package example;

import android.app.Application;
import android.content.Context;

import androidx.core.content.FileProvider;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.AppLogThreads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import sdk.light.union.common.download.AnnounceDownloader;
import server.StubServer;

/**
 * The host's side of a run: the stub server, the game's start and end. Runs share one JVM, while
 * each has its own files folder and androidx's FileProvider keeps the folders of the first run.
 */
public class Host {
    /**
     * One config for every run, so each restart inits the SDK with the same app ID, channel and
     * name.
     */
    private static final LGConfig CONFIG = new LGConfig.Builder().appID("164970").mChannel("example_channel").appName("Example Game").build();

    /**
     * Empties androidx FileProvider's private static cache of path roots, found by reflection, so
     * the next lookup builds them from this run's files folder rather than the first run's.
     */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Starts the stub server, serving a file of the given size and taking the app log, then the
     * game inits the SDK.
     */
    public static StubServer startGame(Application app, String file, int size) throws Exception {
        // Done before anything in this run can use FileProvider and refill the cache with a stale
        // folder.
        forgetFileProviderFolders();
        File served = new File(app.getCacheDir(), "served");
        served.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(served, file))) {
            // The served file holds size zero bytes; only its length matters.
            out.write(new byte[size]);
        }
        StubServer server = StubServer.start(served);
        // The app log's threads stop before the host is written, so the threads init starts see
        // this run's server.
        AppLogThreads.stop();
        // commit writes synchronously, so the value is stored before init runs on the next line.
        app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putString("log_host", server.url()).commit();
        GameSdk.getInstance().init(app, CONFIG);
        // Returns only once the app log's threads are running, so the caller can expect payloads.
        AppLogThreads.awaitStarted();
        return server;
    }

    /**
     * The game ends and starts again: prints the events the app log then sends.
     */
    static void restartAndPrintEvents(Application app, StubServer server) throws Exception {
        // Payloads already received are counted first, so only those sent after the restart are
        // printed.
        int sent = server.payloads().size();
        AppLogThreads.stop();
        GameSdk.getInstance().init(app, CONFIG);
        // Waits up to 10000 ms for at least one new payload.
        List<String> payloads = server.awaitPayloads(sent + 1, 10000);
        System.out.println("the app log received:");
        for (String payload : payloads.subList(sent, payloads.size())) {
            JSONArray events = new JSONObject(payload).optJSONArray("event");
            // A payload without an "event" array prints nothing.
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // Fields that change from run to run are dropped, so the printed events read the
                // same each time.
                event.remove("session_id");
                event.remove("datetime");
                System.out.println("  " + event);
            }
        }
    }

    /**
     * The process ends: the downloader stops watching installs, the app log's threads end.
     */
    static void endGame(Application app, StubServer server) throws Exception {
        // Done before the threads and server stop, while the application is still at hand.
        AnnounceDownloader.getInstance().setActive(app, false);
        AppLogThreads.stop();
        server.stop();
    }
}
