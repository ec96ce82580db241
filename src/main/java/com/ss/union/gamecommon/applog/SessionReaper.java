package com.ss.union.gamecommon.applog;

import android.content.Context;

import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.util.IoUtils;
import com.ss.union.gamecommon.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话收割机: takes what AppLogReaper queues, turns sessions into payloads in LogStore's queue and
 * sends the queue to the log server, oldest first. On start it installs CrashHandler and queues
 * the crash files that earlier runs left.
 */
public class SessionReaper extends Thread {
    /**
     * Static: the last reaper constructed sets the context used by every instance.
     */
    static Context context;
    static CrashHandler handler;
    /**
     * The default handler found before CrashHandler was put in place.
     */
    static Thread.UncaughtExceptionHandler defaultHandler;
    static final CrashLogFilter logFilter = new CrashLogFilter();

    private final JSONObject header;
    private final LinkedList<BaseEvent> sessionQueue;
    private final LogStore storage;
    private final String logUrl;
    private long batchInterval = 0;
    private int launchSendTimely = 0;

    SessionReaper(Context context, JSONObject header, LinkedList<BaseEvent> sessionQueue, LogStore storage) {
        super("SessionReaper");
        SessionReaper.context = context;
        this.header = header;
        this.sessionQueue = sessionQueue;
        this.storage = storage;
        // The setting log_host (scheme and host) points the log at another server.
        String host = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE)
                .getString("log_host", "https://" + AppConstant.API_HOST_I);
        // log_host must not end in a slash, or the path gets a double slash.
        this.logUrl = host + "/app_log/";
    }

    /**
     * While idle the reaper wakes this often (0: only when woken) to send the stored events of
     * the newest session.
     */
    void setBatchInterval(long batchInterval) {
        this.batchInterval = batchInterval;
    }

    /**
     * Above 0, a session's launch is sent as soon as it starts, not with its first events.
     */
    void setLaunchSendTimely(int launchSendTimely) {
        this.launchSendTimely = launchSendTimely;
    }

    /**
     * Synchronized with handle and queueCrashLogs, so a batch never sees the two ids half written.
     */
    synchronized void setIds(String deviceId, String installId) {
        try {
            header.put("device_id", deviceId);
            header.put("install_id", installId);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void run() {
        // The handler goes in first, so a crash while the backlog is sent is caught. Crash files
        // are queued before the first send, so they go out with it.
        installCrashHandler();
        queueCrashLogs();
        sendQueue();
        while (!AppLogReaper.stopped) {
            BaseEvent item;
            synchronized (sessionQueue) {
                if (sessionQueue.isEmpty()) {
                    try {
                        // wait(0) waits until notified; a positive interval lets an empty wake-up
                        // reach handle with null.
                        sessionQueue.wait(batchInterval);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Null when the wait ended with nothing queued; handle then sends the newest
                // session's events.
                item = sessionQueue.poll();
            }
            // A stop during the wait ends the loop before the item is handled or anything is sent.
            if (AppLogReaper.stopped) {
                return;
            }
            handle(item);
            sendQueue();
        }
    }

    private static synchronized void installCrashHandler() {
        // One CrashHandler per process, reused by every reaper.
        if (handler == null) {
            handler = new CrashHandler();
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipped when it is already installed, so defaultHandler never becomes CrashHandler
        // itself, and a second reaper keeps the earlier handler.
        if (current != handler) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Each crash file becomes a crash log in the queue and is then removed.
     */
    private synchronized void queueCrashLogs() {
        File[] files = new File(context.getCacheDir(), "ss_crash_logs").listFiles(logFilter);
        // listFiles gives null when the folder is absent.
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                JSONObject log = new JSONObject();
                log.put("magic_tag", "ss_app_log");
                // Each file must hold one JSON object; it becomes the single entry of data.
                log.put("data", new JSONArray().put(new JSONObject(IoUtils.readString(new FileInputStream(files[i])))));
                log.put("header", header);
                // The file is removed only once its row is queued. A failed read or insert leaves
                // it for the next start.
                if (storage.addQueueLogType1(log.toString()) > 0) {
                    files[i].delete();
                }
            } catch (Exception e) {
                Logger.w("LGAppLog", "queue crash log failed: " + e);
            }
        }
    }

    /**
     * A timed item names the session the last run left; a pair ends its first session (with the
     * launch of the second); a session item sends that session's events. A wake-up without an
     * item sends the newest session's stored events.
     */
    synchronized void handle(BaseEvent item) {
        if (item instanceof TimedEvent) {
            batch(((TimedEvent) item).sessionSequence, null, true, false);
        } else if (item instanceof PairEvent) {
            PairEvent pair = (PairEvent) item;
            // A pair with a first session ends it and carries the second's launch in the same
            // batch. A lone second is sent only when launchSendTimely is on.
            if (pair.first != null) {
                batch(pair.first.sequence, pair.second, false, true);
            } else if (pair.second != null && launchSendTimely > 0) {
                batch(pair.second.sequence, null, false, false);
            }
        } else if (item instanceof SessionEvent) {
            SessionEvent event = (SessionEvent) item;
            // A real-time event was not stored by the reaper.
            if (event.record.id <= 0) {
                storage.insertEvent(event.record);
            }
            batch(event.session.sequence, null, true, false);
        } else {
            StateInfo newest = storage.getLastSession(0);
            if (newest != null) {
                batch(newest.sequence, null, true, false);
            }
        }
        // Runs after every item, also when no session batch was made.
        storage.buildMonLogBatch(header, null);
        storage.deleteExpiredLogs();
    }

    /**
     * The session is read again from the store, so a launch marked sent is never repeated. Full
     * pages of events are batched until the rest fits in one.
     */
    private void batch(long sequence, StateInfo next, boolean eventOnly, boolean clear) {
        // Checked against sequence, since the store can return another session when this one is
        // gone.
        StateInfo session = storage.getLastSession(sequence + 1);
        if (session == null || session.sequence != sequence) {
            return;
        }
        // Single-slot arrays that buildSessionBatch fills: the last event id taken and the
        // payload.
        long[] eventId = {0};
        String[] value = new String[1];
        long lastId;
        // Repeats until a pass takes no new event. For example, ids moving 0, 200, 250, 250 stop
        // after the fourth pass.
        do {
            lastId = eventId[0];
            value[0] = null;
            storage.buildSessionBatch(session, next, header, eventOnly, eventId, value, AppLogReaper.sessionCallback, clear, null);
            markLaunches(value[0], session, next);
            // The next session's launch goes only into the first pass.
            next = null;
        } while (eventId[0] != lastId);
    }

    private void markLaunches(String value, StateInfo session, StateInfo next) {
        // Null when the pass built no payload.
        if (value == null) {
            return;
        }
        try {
            JSONArray launches = new JSONObject(value).optJSONArray("launch");
            for (int i = 0; launches != null && i < launches.length(); i++) {
                String sessionId = launches.getJSONObject(i).optString("session_id");
                if (sessionId.equals(session.sessionId)) {
                    storage.markSessionLaunchSent(session.sequence);
                    // Also set in memory, so later passes of this batch see the launch as sent.
                    session.launchSent = true;
                } else if (next != null && sessionId.equals(next.sessionId)) {
                    storage.markSessionLaunchSent(next.sequence);
                }
            }
        } catch (Exception e) {
            Logger.w("LGAppLog", "mark launch failed: " + e);
        }
    }

    /**
     * One pass over the queue, oldest first: a row the server took is removed, any other is
     * kept for a retry or dropped as LogStore's rules say.
     */
    void sendQueue() {
        // Rows are asked for after the last id seen, so a row kept for retry is not read twice in
        // one pass.
        long maxId = 0;
        SessionRecord log;
        while ((log = storage.getQueueLog(maxId)) != null) {
            maxId = log.id;
            // A failed post still advances maxId; LogStore decides whether the row stays.
            storage.handleLogSent(log.id, post(log.value));
        }
    }

    private boolean post(String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(logUrl).openConnection();
            // 15000 ms each for connect and read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            // UTF-8 to match the charset in the Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();
            JSONObject answer = new JSONObject(IoUtils.readString(conn.getInputStream()));
            // Success only when the answer's message equals STATUS_SUCCESS; any other answer
            // counts as failed.
            return AppConstant.STATUS_SUCCESS.equals(answer.optString(AppConstant.KEY_MESSAGE));
        } catch (Exception e) {
            Logger.w("LGAppLog", "send app log failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
