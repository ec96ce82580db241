package example;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.AppLogReaper;
import com.ss.union.gamecommon.applog.AppLogThreads;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

import sdk.light.union.common.stats.event.AppConfigStore;
import server.StubServer;

/**
 * The app log and crash logs: a game records events, a minute passes and its session ends, a
 * thread crashes, and the next start uploads the crash. The stub log server prints what it got.
 * The app log reads the device's clock, which the example moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.union.gamecommon.applog")
public class AppLogExample {

    @Test
    public void appLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(null);
        AppLogThreads.stop();
        try {
            System.out.println("== App log and crash logs");
            // Sets the device clock to the host's wall clock so the advanceBy below moves on from
            // real time.
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            // commit() writes synchronously, so the stub server's address is stored before init
            // reads log_host.
            app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putString("log_host", server.url()).commit();
            AppLogReaper.DeviceIdListener listener = deviceId -> System.out.println("device id listener got: " + deviceId);
            AppLogReaper.setListener(listener);
            LGConfig config = new LGConfig.Builder().appID("164970").mChannel("example_channel").appName("Example Game").build();
            GameSdk.getInstance().init(app, config);
            AppLogThreads.awaitStarted();

            AppConfigStore.sendEvent("Light_GAME", "level_start", "level_1", new JSONObject().put("level", 1));
            AppConfigStore.onEvent("Light_GAME", "coins", 120, null);
            AppConfigStore.sendEvent("Light_GAME", "purchase", "sword", 6, 0, new JSONObject().put("currency", "gem"), true);
            print("events, one real-time", server.awaitPayloads(1, 10000), 0);
            // The count seen so far; each later print starts from it, so only new payloads are
            // shown.
            int sent = server.payloads().size();

            // Events never extend a session: the next one after its interval starts a new one.
            AppConfigStore.sendEvent("Light_GAME", "level_end", "level_1", null);
            // A minute passes on the shadow clock between two events, which by the rule above ends
            // the session.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            AppConfigStore.sendEvent("Light_GAME", "level_start", "level_2", null);
            print("a minute later the session ends", server.awaitPayloads(sent + 1, 10000), sent);
            sent = server.payloads().size();

            Thread worker = new Thread(() -> {
                throw new IllegalStateException("example crash");
            }, "game-worker");
            worker.start();
            worker.join();
            // list() returns null if the crash directory was never created, and .length then
            // throws.
            System.out.println("crash files: " + new File(app.getCacheDir(), "ss_crash_logs").list().length);

            // The process ends, and the game starts again.
            AppLogThreads.stop();
            GameSdk.getInstance().init(app, config);
            // Waits for two more payloads after this start, up to 10 s.
            print("next start", server.awaitPayloads(sent + 2, 10000), sent);
        } finally {
            AppLogThreads.stop();
            server.stop();
        }
    }

    private static void print(String what, List<String> payloads, int from) throws Exception {
        System.out.println(what + ": the log server got");
        for (String payload : payloads.subList(from, payloads.size())) {
            // The header is cut to the app's ids and versions.
            JSONObject json = new JSONObject(payload);
            // This constructor copies only the named keys; names missing from the header are
            // skipped.
            json.put("header", new JSONObject(json.getJSONObject("header"),
                    new String[]{"aid", "channel", "app_version", "version_code", "device_id", "install_id"}));
            System.out.println("  " + json);
        }
    }
}
