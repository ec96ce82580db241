/*
 * Gathers device and app parameters once, then runs a background thread that drains a bounded
 * queue of actions, groups events into sessions and passes session pairs and session-tagged events
 * to a second bounded queue that a SessionReaper consumes. The ActionReaper thread first calls
 * startReaper, which fills commonParams, adds identifiers and the signing hash, restores the last
 * stored session, loads persisted stats and starts the SessionReaper; if that fails the thread
 * returns at once. Producers call uploadGamePeriod, which only enqueues an EVENT item; the thread
 * then opens or extends a session, stores the event and decides whether to push it onward now.
 * Device and install ids arrive through the IDataObserver callbacks and are copied into
 * commonParams, preferences, the SessionReaper and a weakly held listener.
 */
package com.ss.union.gamecommon.applog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.applog.IDataObserver;
import com.bytedance.sdk.openadsdk.TTGameAdapter;
import com.ss.union.gamecommon.SdkHost;
import com.ss.union.gamecommon.reflect.ReflectUtils;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MiuiUtils;
import com.ss.union.gamecommon.util.NetUtils;
import com.ss.union.gamecommon.util.SdkEnvUtils;
import com.ss.union.gamecommon.util.StringUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.lite.core.feature.log.LightLog;

public class AppLogReaper implements IDataObserver {
    /**
     * Updated only by onIdLoaded and onIdChanged, so it stays empty until the observer callbacks
     * run.
     */
    public String deviceId = "";
    /**
     * Static and shared by every instance; fillAppInfo reads its version name and SDK version
     * code, so it has to be set through setAppInfo before the reaper thread starts.
     */
    private static SdkHost appInfo;
    private static final Object lock = new Object();
    /**
     * Checked under the actionQueue monitor: once true, enqueueAction drops new items and the
     * ActionReaper loop returns at its next check, even after a wait.
     */
    protected volatile static boolean stopped = false;//收割机是否停止
    /**
     * When non-empty, fillAppInfo uses it in place of the version taken from appInfo.
     */
    private static String appVersionOverride = null;
    public String clientUdid = "";
    public String openUdid = "";
    public String installId = "";
    /**
     * Built by prepareUdid from an optional MIUI- prefix plus the incremental build string.
     */
    private static String romVersion = null;
    /**
     * Process-wide cache. saveUserAgent writes preferences only when a new value differs from it,
     * and loadStats fills it from preferences only while it is still null.
     */
    private static String userAgent = null;

    public interface DeviceIdListener {
        void onDeviceIdChanged(String deviceId);
    }

    /**
     * Filled on the reaper thread during startReaper; the SessionReaper receives a copy limited to
     * getReaperKeys, so keys added later (for example by saveIds) reach the reaper only through
     * setIds.
     */
    protected final JSONObject commonParams;
    protected final Context context;
    /**
     * Null when no session is open or the last session insert failed; read and replaced on the
     * ActionReaper thread by handleEvent, startOrExtendSession and endExpiredSession.
     */
    protected StateInfo currentSession;
    protected static SessionCallback sessionCallback;

    /**
     * Acts as both queue and monitor: producers add and notify under its lock, and the single
     * ActionReaper thread waits on it. It holds at most 2000 items, with the oldest dropped first.
     */
    private final LinkedList<ActionItem> actionQueue = new LinkedList<>();
    /**
     * Capped at 2000 by dropping the oldest entry; enqueueSession and sendHeartbeat notify on it
     * to wake the session side.
     */
    protected final LinkedList<BaseEvent> sessionQueue = new LinkedList<>();

    private String appVersion = "";
    private int versionCode = 1;
    private String macAddress = null;
    /**
     * Set from fillCommonParams on the reaper thread; until it turns true, uploadGamePeriod and
     * dispatchAction do nothing, so events sent before startup finishes are lost.
     */
    protected volatile boolean initialized = false;//是否初始化完成
    protected volatile boolean started = false;
    private volatile SessionReaper sessionReaper = null;
    /**
     * Moved forward on every enqueueSession and on each heartbeat, so sendHeartbeat fires only
     * after 60 s with no session traffic.
     */
    private long lastHeartbeatTime = System.currentTimeMillis();
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private NetUtils.NetworkProfile networkProfile = null;
    protected final AtomicBoolean sendingFlag = new AtomicBoolean();
    /**
     * Idle time after which an inactive session is closed. loadStats replaces the 30 s default
     * only with a stored value from 15 s to 300 s; a stored 10000 is ignored and 30000 stays.
     */
    private long sessionIntervalMs = 30000L;
    /**
     * Both are loaded from preferences in loadStats and passed to the SessionReaper before it
     * starts.
     */
    private long batchIntervalMs = 0L;
    private int launchSendTimely = 0;

    // 2: 立即发送, 0: 仅在 WiFi 下立即发送
    private int sendStrategy = 0;

    private JSONObject cachedConfig = null;
    /**
     * Held weakly so that registering does not keep the listener alive; notifyListener skips it
     * once it has been collected.
     */
    private static WeakReference<DeviceIdListener> listenerRef = null;

    /**
     * dispatchAction acts only on EVENT and UA_UPDATE; items of the other types reach its default
     * branch and are discarded.
     */
    public enum ActionType {
        EVENT(2),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9);
        final int code;

        ActionType(int value) {
            this.code = value;
        }
    }

    /**
     * The payload is untyped; dispatchAction checks it with instanceof and silently drops an item
     * whose payload does not match its type.
     */
    public static class ActionItem {
        public final ActionType type;
        public Object payload;

        ActionItem(ActionType type) {
            this.type = type;
        }
    }

    /**
     * Single consumer of actionQueue. It starts the reaper pipeline, then loops: it takes one item
     * under the lock and handles it outside the lock, so producers are not blocked while storage
     * is written.
     */
    public class ActionReaper extends Thread {
        // 处理过事件后置位: 空闲时限时等待, 之后检查会话是否过期
        private boolean sessionCheckPending = false;

        public ActionReaper() {
            super("ActionReaper");
        }

        void scheduleSessionCheck() {
            sessionCheckPending = true;
        }

        /**
         * Runs the expiry check only after a wait that produced no item, and clears the flag so
         * the next idle wait is unbounded.
         */
        void flushIfRequested() {
            if (sessionCheckPending) {
                sessionCheckPending = false;
                AppLogReaper.this.endExpiredSession();
            }
        }

        void flush() {
            AppLogReaper.this.endExpiredSession();
        }

        /**
         * Must be called while holding the actionQueue monitor, as run does. After an event it
         * waits at most sessionIntervalMs, so a session can expire without new events: with the
         * last event handled at t and a 30000 interval, the check runs near t+30000.
         */
        void waitForAction() {
            try {
                if (sessionCheckPending) {
                    actionQueue.wait(sessionIntervalMs);
                } else {
                    actionQueue.wait();
                }
            } catch (InterruptedException ignored) {
            }
        }

        boolean startLogReaper() {
            return AppLogReaper.this.startReaper();
        }

        @Override
        public void run() {

            // If common parameters or reaper startup fail, the thread ends and queued items are
            // never handled.
            if (!startLogReaper()) {
                return;
            }
            ActionItem item = null;
            // Lets a session restored from storage be closed at once if it is already stale.
            flush();
            while (true) {
                synchronized (actionQueue) {
                    if (AppLogReaper.stopped) {
                        return;
                    }

                    if (!actionQueue.isEmpty()) {
                        item = actionQueue.poll();
                    } else {
                        // The wait can end by timeout or a spurious wakeup with the queue still
                        // empty; item then stays null and the loop takes the idle path.
                        waitForAction();
                        if (AppLogReaper.stopped) {
                            return;
                        }
                        if (!actionQueue.isEmpty()) {
                            item = actionQueue.poll();
                        }
                    }
                }
                if (item == null) {
                    flushIfRequested();
                } else {
                    dispatchAction(item);
                    // Each handled item re-arms the timed wait so that session expiry is checked
                    // after the next idle period.
                    scheduleSessionCheck();
                    item = null;
                }
            }
        }
    }

    //初始化
    protected AppLogReaper(Context context) {
        this.context = context;
        this.commonParams = new JSONObject();
        com.bytedance.applog.a_2.a(this);
    }

    private boolean startReaper() {
        // Common parameters decide whether any processing happens; identifiers and stats are added
        // only after they succeed.
        initialized = fillCommonParams(this.commonParams, context);
        if (!initialized) {
            //必须初始化之后才开始对应的流程
            return false;
        }
        prepareUdid();
        // The signing-certificate hash is added only outside the test environment.
        if (!SdkEnvUtils.getInstance().isTestEnv()) {
            addSignatureHash();
        }

        try {
            restoreSession();
            // Runs before the reaper is built, so a MAC address restored from preferences and the
            // stored batch and launch settings are included in its copy and setup.
            loadStats();
            //利用公共参数构造一个新的sessionReaper 不断跑
            sessionReaper = createReaper(new JSONObject(commonParams, getReaperKeys()));
            sessionReaper.setBatchInterval(batchIntervalMs);
            sessionReaper.setLaunchSendTimely(launchSendTimely);
            sessionReaper.start();
            return true;
        } catch (Exception e) {
            Logger.e("LGAppLog", "failed to start LogReaper: " + e);
            return false;
        }
    }

    protected String[] getReaperKeys() {
        throw null;
    }

    protected SessionReaper createReaper(JSONObject params) {
        throw null;
    }

    protected LogStore createStorage(Context context) {
        throw null;
    }

    /**
     * Ignores empty values and writes preferences only when the value differs from the cached
     * static, so repeated identical updates cost nothing.
     */
    private void saveUserAgent(String userAgent) {
        if (StringUtils.isEmpty(userAgent)) {
            return;
        }

        if (!userAgent.equals(AppLogReaper.userAgent)) {
            AppLogReaper.userAgent = userAgent;

            SharedPreferences prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("user_agent", userAgent);
            editor.apply();
        }
    }

    /**
     * Runs on the ActionReaper thread; it checks both flags again because an item can sit in the
     * queue while stop is set.
     */
    private void dispatchAction(ActionItem item) {
        if (!initialized) {
            return;
        }
        if (stopped) {
            return;
        }

        switch (item.type) {
            case EVENT:
                if (item.payload instanceof EventRecord) {
                    handleEvent((EventRecord) item.payload);
                }
                break;
            case UA_UPDATE:
                if (item.payload instanceof String) {
                    saveUserAgent((String) item.payload);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A session is closed only when it is not app-flagged, not active, and idle for at least
     * sessionIntervalMs since its last-activity time. The closed session is queued as the first
     * element of a pair that has no second.
     */
    private void endExpiredSession() {
        StateInfo curSession = currentSession;
        if (curSession != null && !curSession.nonPage && !curSession.active) {
            // Example: last activity at 100000, now 130000, interval 30000 gives 30000 >= 30000,
            // so the session is closed.
            if (System.currentTimeMillis() - curSession.lastActiveTime >= sessionIntervalMs) {
                onSessionEnd();
                this.currentSession = null;
                PairEvent item = new PairEvent();
                item.first = curSession;
                enqueueSession(item);
            }
        }
    }

    private void notifyListener(String deviceId) {
        if (listenerRef != null) {
            if (listenerRef.get() != null) {
                listenerRef.get().onDeviceIdChanged(deviceId);
            }
        }
    }

    /**
     * Called on any thread; it only builds an EventRecord stamped with the current time and queues
     * it, while sessions, storage and sending happen later on the ActionReaper thread.
     */
    public void uploadGamePeriod(String type, String eventId, String clickResult, long value, long extraParam, boolean urgentFlag, JSONObject extraJson) {

        if (!initialized) {
            return;
        }

        EventRecord event = new EventRecord();
        event.category = type;
        event.tag = eventId;
        event.label = clickResult;
        event.value = value;
        event.extValue = extraParam;
        // The caller's extra JSON may be modified in place, since the network type is written into
        // it.
        attachTrafficInfo(extraJson, event);

        event.timestamp = System.currentTimeMillis();
        // Realtime events skip the event table in handleEvent and are pushed straight to the
        // session queue.
        event.realtime = urgentFlag;
        ActionItem item = new ActionItem(ActionType.EVENT);
        item.payload = event;
        enqueueAction(item);
        if (Logger.isDebug()) {
            Log.d("LGAppLog", Thread.currentThread().getName() + " uploadGamePeriod: 已经过了一个心跳 上传一个游戏记录事件 " + item);
        }
    }

    /**
     * Adds the network type under "nt", creating a JSON object when the caller passed null, and
     * stores the serialized object on the event; when there is neither a profile nor extra JSON,
     * extraJson is left unset.
     */
    private void attachTrafficInfo(JSONObject extra, EventRecord event) {
        long now = System.currentTimeMillis();
        if (networkProfile == null || now - -1 > 3000) {
            networkProfile = NetUtils.getNetworkProfile(context);
        }
        if (networkProfile != null) {
            if (extra == null) {
                extra = new JSONObject();
            }
            try {
                extra.put("nt", networkProfile.getNetworkType());
            } catch (Exception ignored) {
            }
        }

        if (extra != null) {
            event.extraJson = extra.toString();
        }
    }

    /**
     * Null items are ignored and items arriving after stop are dropped. At 2000 queued items the
     * oldest is removed before the add, so the size never goes above 2000. notify wakes the single
     * waiting reaper thread.
     */
    protected void enqueueAction(ActionItem item) {
        if (item == null) {
            return;
        }
        synchronized (actionQueue) {
            if (stopped) {
                return;
            }
            if (actionQueue.size() >= 2000) {
                actionQueue.poll();
            }
            actionQueue.add(item);
            actionQueue.notify();
        }
    }

    //将会话塞入队列中
    private void enqueueSession(BaseEvent item) {
        if (item == null) {
            return;
        }
        //刷新心跳时间
        lastHeartbeatTime = System.currentTimeMillis();
        synchronized (sessionQueue) {
            if (sessionQueue.size() >= 2000) {
                sessionQueue.poll();
            }
            sessionQueue.add(item);
            sessionQueue.notify();
        }
    }

    private void onSessionEnd() {
    }

    //会话
    private void startOrExtendSession(long tm, boolean appFlag) {
        LogStore storage = createStorage(context);
        boolean startNew = shouldStartSession(tm, appFlag);
        if (!startNew) {
            // When the session is extended by a call without the app flag, the session is marked
            // active and its activity time is moved to tm. App-flagged calls leave the activity
            // time unchanged.
            if (!appFlag) {
                currentSession.active = true;
                currentSession.lastActiveTime = tm;
            }
        } else {
            onSessionEnd();
            StateInfo oldSession = currentSession;
            StateInfo newSession = createSession(tm, appFlag);
            saveSession(storage, newSession);
            if (newSession.sequence > 0) {
                currentSession = newSession;
            } else {
                // A failed insert leaves no current session, so handleEvent drops the event that
                // triggered it.
                currentSession = null;
            }
            if (oldSession != null || currentSession != null) {
                PairEvent item = new PairEvent();
                item.first = oldSession;
                // An app-flagged new session is left out of the pair, so only the closed session
                // is reported for it.
                if (currentSession != null && !currentSession.nonPage) {
                    item.second = currentSession;
                }
                if (Logger.isDebug()) {
                    Log.d("LGAppLog", "tryExtendSession:新的会话建立"+" old="+item.first+" item.launch_session ="+item.second);
                }
                enqueueSession(item);
            }
        }
    }

    @NonNull
    private StateInfo createSession(long tm, boolean appFlag) {
        StateInfo newSession = new StateInfo();
        newSession.sessionId = newSessionId();
        newSession.startTime = tm;
        newSession.lastActiveTime = newSession.startTime;
        newSession.duration = 0;
        newSession.appVersion = this.appVersion;
        newSession.versionCode = this.versionCode;
        newSession.nonPage = appFlag;
        if (!appFlag) {
            newSession.active = true;
        }
        return newSession;
    }

    /**
     * The sequence is set only when the insert returns a positive id; otherwise it stays at its
     * default and startOrExtendSession discards the session. The static callback is read once into
     * a local before the null check.
     */
    private void saveSession(LogStore storage, StateInfo newSession) {
        long id = storage.insertSession(newSession);
        if (id > 0L) {
            newSession.sequence = id;
            Logger.i("LGAppLog", "start new session " + newSession.sessionId);
            SessionCallback callback = sessionCallback;
            if (callback != null) {
                callback.onSessionStarted(id);
            }
        }
    }

    private String newSessionId() {
        return UUID.randomUUID().toString();
    }

    /**
     * A new session starts when none exists, when an inactive session has been idle for at least
     * sessionIntervalMs, or when the current session is app-flagged and the incoming call is not.
     */
    private boolean shouldStartSession(long tm, boolean appFlag) {
        if (this.currentSession == null) {
            return true;
        }
        // Example: inactive session last active at 0, tm 45000, interval 30000 gives 45000 >=
        // 30000, so a new session starts.
        boolean triggerByInterval = !this.currentSession.active && tm - this.currentSession.lastActiveTime >= sessionIntervalMs;
        boolean triggerByAppStart = this.currentSession.nonPage && !appFlag;
        return triggerByInterval || triggerByAppStart;
    }

    /**
     * The app flag is always true here, so events open app-flagged sessions and never move the
     * activity time of an existing session forward. A stored event is pushed at once only when the
     * network is up and the send strategy allows it; for example, strategy 0 on mobile data stores
     * the event and only tries a heartbeat.
     */
    private void handleEvent(EventRecord event) {
        boolean appFlag = true;

        //尝试扩展会话
        startOrExtendSession(event.timestamp, appFlag);
        if (currentSession == null) {
            return;
        }
        event.sessionSequence = currentSession.sequence;
        //判断是否需要实时上传
        if (!event.realtime) {
            // The insert has to succeed before the event can be sent, because the row id is
            // recorded on the event for later reference.
            long rowId = createStorage(context).insertEvent(event);
            Log.d("LGAppLog", "handleEvent: 将事件插入到Event表中 =="+rowId);
            if (rowId <= 0) {
                return;
            }
            event.id = rowId;
            // Offline, the stored row stays in the table and nothing is queued now.
            if (!NetUtils.isNetworkAvailable(context)) {
                return;
            }
            boolean sendImmediately = sendStrategy == 2
                    || (sendStrategy == 0 && NetUtils.isWifi(context));
            if (!sendImmediately) {
                sendHeartbeat();
                return;
            }
        } else {
            // Realtime events are never stored, so without a network they are lost.
            if (!NetUtils.isNetworkAvailable(context)) {
                return;
            }
        }
        SessionEvent item = new SessionEvent();
        item.record = event;
        item.session = currentSession;
        enqueueSession(item);
    }

    /**
     * Wakes the session side at most once per 60 s since the last session enqueue or heartbeat,
     * without adding an item.
     */
    private void sendHeartbeat() {
        long now = System.currentTimeMillis();
        if (now - lastHeartbeatTime > 60000L) {
            lastHeartbeatTime = now;
            synchronized (sessionQueue) {
                Log.d("BaseLogReaper","sendHeartbeat: ");
                sessionQueue.notify();
            }
        }
    }

    /**
     * Every source is guarded on its own: a failing telephony or ROM lookup leaves that value out,
     * and empty values are never written into commonParams.
     */
    private void prepareUdid() {
        String deviceId = null;
        String carrier = null;

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without phone-state permission this call throws a SecurityException, which is caught
            // and leaves the udid and carrier unset.
            deviceId = tm.getDeviceId();
            carrier = tm.getNetworkOperatorName();
        } catch (Exception ignored) {
        }

        StringBuilder rom = new StringBuilder();
        try {
            if (MiuiUtils.isMiui()) {
                rom.append("MIUI-");
            }
            rom.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable ignored) {
        }

        String openUdid = getOpenUdid(context);
        String clientUdid = getClientUdid(context);

        try {
            if (!StringUtils.isEmpty(deviceId)) {
                commonParams.put("udid", deviceId);
            }

            if (!StringUtils.isEmpty(carrier)) {
                commonParams.put("carrier", carrier);
            }

            if (!StringUtils.isEmpty(clientUdid)) {
                this.clientUdid = clientUdid;
                commonParams.put("clientudid", clientUdid);
            }

            if (!StringUtils.isEmpty(openUdid)) {
                this.openUdid = openUdid;
                commonParams.put("openudid", openUdid);
            }

            if (!StringUtils.isEmpty(Build.BRAND)) {
                commonParams.put("brand", Build.BRAND);
            }

            if (rom.length() > 0) {
                AppLogReaper.romVersion = rom.toString();
                commonParams.put("rom", romVersion);
            }
        } catch (JSONException e) {
            Logger.e("LGAppLog", "prepareUDID exception: " + e);
        }
    }

    /**
     * Hashes only the first signing certificate; a missing or null signature, or a null hash, adds
     * nothing.
     */
    private void addSignatureHash() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                if (packageInfo.signatures != null && packageInfo.signatures.length >= 1) {
                    Signature signature = packageInfo.signatures[0];
                    if (signature == null) {
                        return;
                    }
                    String sigHash = HashUtils.hash(signature.toByteArray());
                    if (sigHash != null) {
                        commonParams.put("sig_hash", sigHash);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("LGAppLog", "failed to get package sianature: " + e);
        }
    }

    /**
     * Returns true on an exception and false on success, the reverse of fillCommonParams, which
     * treats true as failure. The package and version name go into outMap for validation, while
     * the display name is written directly into commonParams.
     */
    private boolean fillAppInfo(JSONObject commonParams, Context context, Map<String, String> outMap) {
        try {
            String pkgName = context.getPackageName();
            outMap.put("package", context.getPackageName());
            if (appInfo != null) {
                this.appVersion = appInfo.getVersion();
            }
            if (!StringUtils.isEmpty(appVersionOverride)) {
                this.appVersion = appVersionOverride;
            }
            outMap.put("app_version", this.appVersion);
            if (appInfo != null) {
                this.versionCode = appInfo.getSdkVersion();
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (packageInfo.applicationInfo != null) {
                int strResId = packageInfo.applicationInfo.labelRes;
                if (strResId > 0) {
                    commonParams.put("display_name", context.getString(strResId));
                }
            }
            return false;
        } catch (Exception e) {
            Logger.e("LGAppLog", "init exception: " + e);
            return true;
        }
    }

    /**
     * 填充公共参数
     *
     * @param commonParams 通用信息
     * @param context      上下文
     * @return 是否填充成功
     */
    protected boolean fillCommonParams(JSONObject commonParams, Context context) {
        Map<String, String> appInfoMap = new HashMap<>();
        // Any failure in reading app info stops initialization.
        if (fillAppInfo(commonParams, context, appInfoMap)) {
            return false;
        }
        // Both fields must be non-empty; for example, an empty version name with no override logs
        // the field and fails startup.
        String[] requiredFields = {"package", "app_version"};
        try {
            for (String field : requiredFields) {
                String value = appInfoMap.get(field);
                if (StringUtils.isEmpty(value)) {
                    Logger.e("LGAppLog", "init fail empty field: " + field);
                    return false;
                }
                commonParams.put(field, value);
            }
            commonParams.put("version_code", this.versionCode);

            commonParams.put("os", "Android");
            commonParams.put("os_version", Build.VERSION.RELEASE);
            commonParams.put("os_api", Build.VERSION.SDK_INT);
            commonParams.put("device_model", Build.MODEL);
        } catch (Exception ignored) {
        }

        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            String density = "mdpi";
            int densityDpi = displayMetrics.densityDpi;
            // Only low, high and extra-high densities have their own labels; every other value,
            // including higher densities, is labeled mdpi, while the exact dpi is stored
            // separately.
            if (densityDpi == DisplayMetrics.DENSITY_LOW) {
                density = "ldpi";
            } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
                density = "hdpi";
            } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                density = "xhdpi";
            }
            commonParams.put("display_density", density);
            commonParams.put("density_dpi", densityDpi);
            // Height comes first, so a 1080-by-1920 portrait screen gives "1920x1080".
            commonParams.put("resolution", displayMetrics.heightPixels + "x" + displayMetrics.widthPixels);
            commonParams.put("device_brand", Build.BRAND.toLowerCase());
            commonParams.put("build_serial", Build.SERIAL);
        } catch (Exception ignored) {
        }

        try {
            Configuration config = context.getResources().getConfiguration();
            String language = config.locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                commonParams.put("language", language);
            }
            String macAddress = NetUtils.getMacAddress(context);
            if (!StringUtils.isEmpty(macAddress)) {
                commonParams.put("mc", macAddress);
                this.macAddress = macAddress;
            }

            // Integer division truncates toward zero: +5:30 (19800000 ms) gives 5 and -3:30 gives
            // -3; results are clamped to the range -12 to 12, so +14 becomes 12.
            int timezoneHours = TimeZone.getDefault().getRawOffset() / 3600000;
            if (timezoneHours < -12) {
                timezoneHours = -12;
            } else if (timezoneHours > 12) {
                timezoneHours = 12;
            }
            commonParams.put("timezone", timezoneHours);
            String access = NetUtils.getAccessType(context);
            if (access != null) {
                commonParams.put("access", access);
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * Reconciles the MAC address with preferences: an empty stored value with a current one saves
     * the current one, a stored value with no current one is adopted into commonParams, and two
     * different values save the current one. It then reads the session interval, batch interval,
     * launch-send flag and cached user agent.
     */
    private void loadStats() {
        try {
            boolean changed = false;
            SharedPreferences prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            String cachedMac = prefs.getString("mac_addr", null);
            if (StringUtils.isEmpty(cachedMac)) {
                if (!StringUtils.isEmpty(this.macAddress)) {
                    changed = true;
                }
            } else {
                if (StringUtils.isEmpty(this.macAddress)) {
                    this.macAddress = cachedMac;
                    this.commonParams.put("mc", this.macAddress);
                } else if (!cachedMac.equals(this.macAddress)) {
                    changed = true;
                }
            }

            if (changed) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mac_addr", this.macAddress);
                editor.apply();
            }

            long remoteSessionInterval = prefs.getLong("session_interval", 30000L);
            if (remoteSessionInterval >= 15000L &&
                    remoteSessionInterval <= 300000L) {
                sessionIntervalMs = remoteSessionInterval;
            }
            this.batchIntervalMs = prefs.getLong("batch_event_interval", 0);
            this.launchSendTimely = prefs.getInt("send_launch_timely", 0);

            String ua = prefs.getString("user_agent", null);
            if (!StringUtils.isEmpty(ua) && userAgent == null) {
                userAgent = ua;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Rejects null, one specific fixed value, or anything shorter than 13 characters, so
     * getOpenUdid falls back to a generated id.
     */
    private static boolean isInvalidAndroidId(String androidId) {
        return androidId == null
                || androidId.equals("9774d56d682e549c")
                || androidId.length() < 13;
    }

    /**
     * Accepts 13 to 128 characters made only of hex digits and hyphens; a 36-character UUID string
     * passes.
     */
    private static boolean isValidUdid(String udid) {
        if (udid == null) {
            return false;
        } else {
            int size = udid.length();
            if (size >= 13 && size <= 128) {
                for (int i = 0; i < size; ++i) {
                    char c = udid.charAt(i);
                    if ((c < '0' || c > '9') && (c < 'a' || c > 'f') && (c < 'A' || c > 'F') && c != '-') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Keeps an id in a fixed directory on external storage under an exclusive file lock. A valid
     * id already in the file is returned; otherwise the file is rewritten with the given id.
     * Whenever storage is not mounted, the directory cannot be made or any step throws, the given
     * id is returned.
     */
    private static String loadOrCreateDatFile(String fileName, String udid) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return udid;
        }

        String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.snssdk.api/cache";
        String fullPath = cacheDir + "/" + fileName;

        RandomAccessFile out = null;
        FileLock lock = null;
        try {
            File dir = new File(cacheDir);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return udid;
                }
            }
            File file = new File(fullPath);
            out = new RandomAccessFile(file, "rwd");
            lock = out.getChannel().lock();
            if (file.isFile()) {
                byte[] bytes = new byte[129];
                int n = out.read(bytes, 0, bytes.length);
                // Reading into 129 bytes and requiring fewer than 129 means content of 129 bytes
                // or more is treated as invalid and overwritten.
                if (n > 0 && n < bytes.length) {
                    String fileUdid = new String(bytes, 0, n, "UTF-8");
                    if (isValidUdid(fileUdid)) {
                        return fileUdid;
                    }
                }
            }
            out.setLength(0L);
            out.write(udid.getBytes("UTF-8"));
        } catch (Exception e) {
            Logger.d("LGAppLog", "load openudid exception " + e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ignored) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return udid;
    }

    @SuppressLint("TrulyRandom")
    private static synchronized String getOpenUdid(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            Logger.e("LGAppLog", "exception when getting ANDROID_ID: " + e);
        }
        String openUdid;
        try {
            if (!isInvalidAndroidId(androidId)) {
                return androidId;
            }
            SharedPreferences prefs = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
            openUdid = prefs.getString("openudid", null);
            if (!isValidUdid(openUdid)) {
                SecureRandom secureRandom = new SecureRandom();
                // 64 random bits in hex take at most 16 characters, and shorter results are padded
                // below.
                String rnd = new BigInteger(64, secureRandom).toString(16);
                if (rnd.charAt(0) == '-') {
                    rnd = rnd.substring(1);
                }
                // Left-pads with F to reach the 13-character minimum of isValidUdid; for example,
                // "3a9f" becomes "FFFFFFFFF3a9f".
                int missing = 13 - rnd.length();
                if (missing > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (; missing > 0; --missing) {
                        sb.append('F');
                    }
                    sb.append(rnd);
                    rnd = sb.toString();
                }
                String fileValue = loadOrCreateDatFile("game_openudid" + ".dat", rnd);
                if (isValidUdid(fileValue)) {
                    rnd = fileValue;
                }
                openUdid = rnd;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("openudid", openUdid);
                editor.apply();
                return openUdid;
            }
        } catch (Exception e) {
            Logger.e("LGAppLog", "exception when making openudid: " + e);
            return androidId;
        }
        return openUdid;
    }

    /**
     * A valid stored id is reused. Otherwise a UUID is made, replaced by a valid id from the
     * external file if one exists, and saved. Any exception yields an empty string, which
     * prepareUdid leaves out of commonParams.
     */
    private static synchronized String getClientUdid(Context context) {
        try {
            String clientUdid;
            SharedPreferences prefs = context.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
            clientUdid = prefs.getString("clientudid", null);
            if (!isValidUdid(clientUdid)) {
                clientUdid = UUID.randomUUID().toString();
                String fileValue = loadOrCreateDatFile("game_clientudid" + ".dat", clientUdid);
                if (isValidUdid(fileValue)) {
                    clientUdid = fileValue;
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("clientudid", clientUdid);
                editor.apply();
            }
            return clientUdid;
        } catch (Exception e) {
            Logger.e("LGAppLog", "exception when making client_udid: " + e);
            return "";
        }
    }

    /**
     * A null listener is ignored and the earlier registration stays in place.
     */
    public static void setListener(DeviceIdListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    @Override
    public void onIdLoaded(String deviceId, String installId, String ssid) {
        Logger.d("LGAppLog", "onIdLoaded did:" + deviceId + " iid:" + installId + " ssid:" + ssid, null);
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(installId)) {
            this.deviceId = deviceId;
            this.installId = installId;
            handleIds(deviceId, installId);
        }
    }

    @Override
    public void onIdChanged(String oldDeviceId, String newDeviceId,
                            String oldInstallId, String newInstallId,
                            String oldSsid, String newSsid) {
        Logger.d("LGAppLog", "onIdChanged did:" + oldDeviceId + " newDid:" + newDeviceId + " iid:" + oldInstallId + " newIid:" + newInstallId + " ssid:" + oldSsid + " newSsid:" + newSsid, null);
        this.deviceId = newDeviceId;
        this.installId = newInstallId;
        handleIds(newDeviceId, newInstallId);
    }

    @Override
    public void onAbConfigChanged(JSONObject configJson, String message) {
        LightLog.i("LightGameLog", "onAbConfigChanged()");

    }

    @Override
    public void onConfigChanged(JSONObject configJson) {
        LightLog.i("LightGameLog", "onConfigChanged()");
    }

    /**
     * The ad SDK is updated first, then commonParams, preferences and the reaper, and finally the
     * listener is told.
     */
    private void handleIds(String deviceId, String installId) {
        setTtDid(deviceId);
        saveIds(deviceId, installId);
        notifyListener(deviceId);
    }

    private void saveIds(String deviceId, String installId) {

        try {
            commonParams.put("install_id", installId);
            commonParams.put("device_id", deviceId);
            // The announce pop-up hands the device id to its page from these preferences.
            context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE).edit().putString("device_id", deviceId).apply();
            // sessionReaper is null until startReaper completes; ids that arrive earlier reach
            // only commonParams and preferences here.
            if (sessionReaper != null) {
                sessionReaper.setIds(deviceId, installId);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Calls the ad adapter directly; if that throws, it retries the same static method through
     * reflection with the given id.
     */
    private void setTtDid(String deviceId) {
        try {
            TTGameAdapter.setDid(this.deviceId);
        } catch (Exception ex) {
            ex.printStackTrace();
            ReflectUtils.forName("com.bytedance.sdk.openadsdk.TTGameAdapter").invoke("setDid", deviceId);
        }
    }

    public static void setAppInfo(SdkHost appInfo) {
        AppLogReaper.appInfo = appInfo;
    }

    /**
     * Uses the shared static formatter with the default time zone and the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    static String formatTime(long tm) {
        return dateFormat.format(new Date(tm));
    }

    /**
     * Makes the last stored session current, so endExpiredSession or shouldStartSession can close
     * or continue it, and queues a marker carrying its sequence onto the session queue.
     */
    private void restoreSession() {
        StateInfo lastSession = createStorage(context).getLastSession(0L);
        currentSession = lastSession;
        if (currentSession != null) {
            TimedEvent item = new TimedEvent();
            item.sessionSequence = lastSession.sequence;
            enqueueSession(item);
        }
    }

    /**
     * In this class only onSessionStarted is invoked, from saveSession with the new row id.
     */
    public interface SessionCallback {
        void onSessionStarted(long sessionId);

        void onEvent(long sessionId, String category, JSONObject param);

        void onUpload(long sessionId, String label, JSONObject body);
    }
}
