/*
 * Starts the SDK against a stub HTTP server and checks the event and crash payloads it receives.
 * Each test first stops any app-log threads left running, then stores the stub server's URL as
 * "log_host" in the stats preferences, so start() sends to it. start() runs GameSdk.init and waits
 * for the app-log threads. The session test moves the Robolectric clock to decide which events
 * share a session.
 */
package com.ss.union.gamecommon.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
 * The two jobs from the SDK's start (events reach the log server; a crash reaches it on the next
 * start), and the rule by which events join or start sessions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.union.gamecommon.applog")
public class AppLogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LGConfig config = new LGConfig.Builder().appID("42").mChannel("ch").appName("Game").build();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Stops threads left running from an earlier test so this test's start begins from a clean
        // state.
        AppLogThreads.stop();
        server = StubServer.start(null);
        // The host must be stored before init, because the upload threads read it from these
        // preferences.
        app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putString("log_host", server.url()).commit();
    }

    @After
    public void stop() throws Exception {
        AppLogThreads.stop();
        server.stop();
    }

    private void start() throws Exception {
        GameSdk.getInstance().init(app, config);
        AppLogThreads.awaitStarted();
    }

    @Test
    public void eventsReachTheServer() throws Exception {
        start();
        AppConfigStore.sendEvent("Light_GAME", "level_start", "level_1", null);
        // The second event carries extra JSON, whose "gem" field must appear flat on that event in
        // the payload.
        AppConfigStore.sendEvent("Light_GAME", "purchase", "sword", 6, 0, new JSONObject().put("gem", 2), true);
        List<String> payloads = server.awaitPayloads(1, 10000);
        assertEquals(1, payloads.size());
        JSONObject log = new JSONObject(payloads.get(0));
        JSONArray events = log.getJSONArray("event");
        assertEquals("level_start", events.getJSONObject(0).getString("tag"));
        assertEquals("sword", events.getJSONObject(1).getString("label"));
        assertEquals(2, events.getJSONObject(1).getInt("gem"));
        // The launch record and the first event share a session ID.
        assertEquals(events.getJSONObject(0).getString("session_id"), log.getJSONArray("launch").getJSONObject(0).getString("session_id"));
        assertEquals("42", log.getJSONObject("header").getString("aid"));
        assertEquals("1.0.0", log.getJSONObject("header").getString("app_version"));
        assertTrue(log.getJSONObject("header").has("device_id"));
    }

    @Test
    public void aCrashReachesTheServerOnTheNextStart() throws Exception {
        start();
        // An uncaught exception on a plain thread is caught by the SDK's handler, which writes one
        // file into ss_crash_logs.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        File dir = new File(app.getCacheDir(), "ss_crash_logs");
        assertEquals(1, dir.list().length);

        // Stops and restarts the log threads to act as the next start of the app, which uploads
        // the stored crash.
        AppLogThreads.stop();
        start();
        List<String> payloads = server.awaitPayloads(1, 10000);
        assertEquals(1, payloads.size());
        String crash = new JSONObject(payloads.get(0)).getJSONArray("data").getJSONObject(0).getString("data");
        assertTrue(crash.startsWith("java.lang.IllegalStateException: boom"));
        // The crash file is deleted once it has been sent.
        assertEquals(0, dir.list().length);
    }

    /**
     * Events never move a session's activity time: the session ends once the interval (30 s) has
     * passed since its start, even when its last event was 15 s ago. The ended session is sent.
     */
    @Test
    public void eventsJoinASessionUntilTheIntervalFromItsStart() throws Exception {
        start();
        AppConfigStore.sendEvent("Light_GAME", "a", null, null);
        // Event b comes 20 s after the start, within the 30 s interval, so it joins event a's
        // session.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        AppConfigStore.sendEvent("Light_GAME", "b", null, null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        // Event c comes 35 s after the start and only 15 s after b, yet it opens a new session, so
        // only a and b are sent.
        AppConfigStore.sendEvent("Light_GAME", "c", null, null);
        List<String> payloads = server.awaitPayloads(1, 10000);
        assertEquals(1, payloads.size());
        JSONArray events = new JSONObject(payloads.get(0)).getJSONArray("event");
        assertEquals(2, events.length());
        String sessionId = events.getJSONObject(0).getString("session_id");
        assertEquals(sessionId, events.getJSONObject(1).getString("session_id"));
        // The newest stored session is c's, which differs from the one that was sent.
        assertNotEquals(sessionId, GameLogStore.getInstance(app).getLastSession(0).sessionId);
    }
}
