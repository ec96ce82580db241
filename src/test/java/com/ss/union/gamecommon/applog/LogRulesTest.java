/*
 * Checks the app log's storage and sending rules against a Robolectric SQLite database and a local
 * stub server. Each test makes a session row with session(), then fills the page, misc_log or
 * event tables, either through GameLogStore or by raw SQL. It reads the outcome through
 * buildSessionBatch (wrapped by batch()), through the queue rows, or through the payloads the
 * server recorded. Before each test the log_host preference is pointed at the stub server, so
 * every send lands there. The crash test drives CrashHandler directly, with SessionReaper's static
 * fields set by hand.
 */
package com.ss.union.gamecommon.applog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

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
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import server.StubServer;

/**
 * The rules the app log rests on: how LogStore batches a session, how the queue is retried,
 * dropped and expired, and how many crash files CrashHandler keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ss.union.gamecommon.applog")
public class LogRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private GameLogStore store;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        store = GameLogStore.getInstance(app);
        server = StubServer.start(null);
        // Writes the stub server's URL as log_host, so the retry test's sends reach the server and
        // are counted. commit() finishes the write before any test body runs.
        app.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putString("log_host", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Inserts a session row and keeps its sequence, which page and misc_log rows reference through
     * session_id and events through sessionSequence. appFlag goes into nonPage and into the id, so
     * "session-true" and "session-false" differ.
     */
    private StateInfo session(boolean appFlag) {
        StateInfo session = new StateInfo();
        session.sessionId = "session-" + appFlag;
        session.startTime = System.currentTimeMillis();
        session.nonPage = appFlag;
        session.appVersion = "2.0";
        session.versionCode = 7;
        session.sequence = store.insertSession(session);
        return session;
    }

    private EventRecord event(StateInfo session, String tag) {
        EventRecord event = new EventRecord();
        event.category = "Light_GAME";
        event.tag = tag;
        event.timestamp = System.currentTimeMillis();
        event.sessionSequence = session.sequence;
        return event;
    }

    /**
     * The batch's JSON text comes back through the one-element value array. eventId is read as
     * well as written: the event-only test passes the same array twice to page through events. The
     * header takes aid 42 from the extra JSON object given here.
     */
    private JSONObject batch(StateInfo session, boolean eventOnly, long[] eventId, boolean clear) throws Exception {
        String[] value = new String[1];
        store.buildSessionBatch(session, null, new JSONObject().put("aid", "42"), eventOnly, eventId, value, null, clear, null);
        return new JSONObject(value[0]);
    }

    @Test
    public void pagesMakeTheTerminateAndAClearedSessionIsGone() throws Exception {
        StateInfo session = session(false);
        SQLiteDatabase db = app.openOrCreateDatabase("tt_light_game_log.db", Context.MODE_PRIVATE, null);
        // Main 3 and Level 5 are kept. Shop, with 0, and the nameless page, with 4, are expected
        // to be left out of both the list and the sum, giving 3 + 5 = 8 rather than 12.
        for (Object[] page : new Object[][]{{"Main", 3}, {"Shop", 0}, {"", 4}, {"Level", 5}}) {
            db.execSQL("INSERT INTO page (name, duration, session_id) VALUES (?, ?, ?)", new Object[]{page[0], page[1], session.sequence});
        }
        JSONObject log = batch(session, false, new long[1], true);
        JSONObject terminate = log.getJSONArray("terminate").getJSONObject(0);
        assertEquals(8, terminate.getInt("duration"));
        assertEquals("[[\"Main\",3],[\"Level\",5]]", terminate.getJSONArray("activites").toString());
        // A session whose nonPage is false yields a terminate entry but no launch entry.
        assertFalse(log.has("launch"));
        assertEquals("2.0", log.getJSONObject("header").getString("app_version"));
        assertEquals("42", log.getJSONObject("header").getString("aid"));
        // With clear = true the session row is removed once its batch is built, so no last session
        // is left.
        assertNull(store.getLastSession(0));
    }

    @Test
    public void miscLogsAreSentOnceAndPagesPastTheFirstAreQueuedApart() throws Exception {
        StateInfo session = session(false);
        SQLiteDatabase db = app.openOrCreateDatabase("tt_light_game_log.db", Context.MODE_PRIVATE, null);
        // 150 rows is more than the 100 a batch holds, so the remaining 50 must spill into a
        // separate queued entry.
        for (int i = 0; i < 150; i++) {
            db.execSQL("INSERT INTO misc_log (log_type, value, session_id) VALUES (?, ?, ?)", new Object[]{"perf", "{\"n\":" + i + "}", session.sequence});
        }
        assertEquals(100, batch(session, false, new long[1], true).getJSONArray("log_data").length());
        // getQueueLog(0) returns the first queue row. The spilled page holds rows 100 to 149 in
        // insert order.
        JSONArray secondPage = new JSONObject(store.getQueueLog(0).value).getJSONArray("log_data");
        assertEquals(50, secondPage.length());
        assertEquals(100, secondPage.getJSONObject(0).getInt("n"));
        // Every misc row, whether sent or queued, is deleted from its table.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "misc_log"));
    }

    @Test
    public void aLaunchIsSentOnceAndEventOnlyBatchesResumeAfterTheLastId() throws Exception {
        StateInfo session = session(true);
        // The reaper's thread is never started, so handle() runs on the test thread and each call
        // has queued its batch before it returns.
        SessionReaper reaper = new SessionReaper(app, new JSONObject(), new LinkedList<BaseEvent>(), store);
        for (String tag : new String[]{"first", "second"}) {
            SessionEvent item = new SessionEvent();
            item.record = event(session, tag);
            item.session = session;
            reaper.handle(item);
        }
        // getQueueLog(id) returns the row after id, so passing the first row's id reads the
        // second.
        SessionRecord first = store.getQueueLog(0);
        SessionRecord second = store.getQueueLog(first.id);
        // Only the first batch of a nonPage session carries the launch entry.
        assertTrue(new JSONObject(first.value).has("launch"));
        assertFalse(new JSONObject(second.value).has("launch"));
        assertEquals("second", new JSONObject(second.value).getJSONArray("event").getJSONObject(0).getString("tag"));

        long lastOfPage = 0;
        for (int i = 0; i < 250; i++) {
            long id = store.insertEvent(event(session, "e" + i));
            // Remembers the id of the 200th event (i == 199), the last one the first event-only
            // page should hold.
            lastOfPage = i == 199 ? id : lastOfPage;
        }
        long[] eventId = {0};
        // Event-only, with clear false: the first call takes 200 events and writes the last id it
        // took back into eventId[0].
        assertEquals(200, batch(session, true, eventId, false).getJSONArray("event").length());
        assertEquals(lastOfPage, eventId[0]);
        // Passing the same array resumes after that id, giving the remaining 50 starting at e200.
        JSONArray rest = batch(session, true, eventId, false).getJSONArray("event");
        assertEquals(50, rest.length());
        assertEquals("e200", rest.getJSONObject(0).getString("tag"));
    }

    @Test
    public void aServerErrorIsRetriedFiveTimesThenDropped() {
        server.setFailing(true);
        store.addQueueLogType1("{\"data\":[]}");
        SessionReaper reaper = new SessionReaper(app, new JSONObject(), new LinkedList<BaseEvent>(), store);
        // Each failed send raises retryCount by one: it is 1 after the first call and 5 after the
        // fifth.
        for (int i = 1; i <= 5; i++) {
            reaper.sendQueue();
            assertEquals(i, store.getQueueLog(0).retryCount);
        }
        // The sixth failure drops the row instead of counting to 6. It is still posted, so the
        // server sees 6 payloads.
        reaper.sendQueue();
        assertNull(store.getQueueLog(0));
        assertEquals(6, server.payloads().size());
    }

    @Test
    public void queueRowsExpireAfter432000Ms() {
        long old = store.addQueueLogType1("old");
        store.addQueueLogType1("old too");
        // Both earlier rows are now exactly 432000 ms old, and that age already counts as expired.
        // The row added next has age 0.
        ShadowSystemClock.advanceBy(Duration.ofMillis(432000));
        long fresh = store.addQueueLogType1("fresh");
        // With success false, handleLogSent returns false for the expired row and true for the
        // fresh one.
        assertFalse(store.handleLogSent(old, false));
        assertTrue(store.handleLogSent(fresh, false));
        store.deleteExpiredLogs();
        // After deleteExpiredLogs the fresh row comes first, and since nothing follows it, it is
        // the only row.
        assertEquals("fresh", store.getQueueLog(0).value);
        assertNull(store.getQueueLog(fresh));
    }

    @Test
    public void crashHandlerKeepsTheFiveNewestFilesAndHandsEachCrashOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // SessionReaper's static context and default handler are set by hand because no reaper is
        // started. The earlier handler is restored in finally so later tests get it back.
        Thread.UncaughtExceptionHandler earlier = SessionReaper.defaultHandler;
        SessionReaper.context = app;
        SessionReaper.defaultHandler = (thread, e) -> handedOn.add(e);
        try {
            CrashHandler handler = new CrashHandler();
            for (int i = 0; i < 7; i++) {
                // Moves the clock 1 ms before each crash so every crash is written at a different
                // time. After sorting by name, the files are expected in crash order.
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                handler.uncaughtException(new Thread(), new IllegalStateException("crash " + i));
            }
        } finally {
            SessionReaper.defaultHandler = earlier;
        }
        // Every crash reaches the handler it is handed on to, including those whose files are
        // later removed.
        assertEquals(7, handedOn.size());
        File[] files = new File(app.getCacheDir(), "ss_crash_logs").listFiles();
        Arrays.sort(files);
        // Seven crashes leave five files: crash 0 and crash 1 are gone, so files[i] holds crash i
        // + 2.
        assertEquals(5, files.length);
        for (int i = 0; i < 5; i++) {
            String data = new JSONObject(new String(Files.readAllBytes(files[i].toPath()))).getString("data");
            assertTrue(data.startsWith("java.lang.IllegalStateException: crash " + (i + 2)));
        }
    }
}
