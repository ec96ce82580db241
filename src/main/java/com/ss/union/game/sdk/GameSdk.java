package com.ss.union.game.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.AppConstant;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.SdkHost;
import com.ss.union.gamecommon.applog.AppLogReaper;
import com.ss.union.gamecommon.applog.GameAppLogReaper;
import com.ss.union.gamecommon.callback.SdkCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start: a game calls init once with its LGConfig.
 */
public class GameSdk implements SdkHost {
    /**
     * volatile makes a fully built instance visible to threads that skip the lock.
     */
    private static volatile GameSdk instance;

    private final Config config = new Config();
    private final List<SdkCallback> callbacks = new ArrayList<>();
    private Context context;
    private LGConfig lgConfig;

    /**
     * The SDK's own settings.
     */
    public static class Config {
        /**
         * Whether the video editor may encode on the GPU; off by default.
         */
        public boolean gpuSupport = false;
    }

    public static GameSdk getInstance() {
        // Double-checked: the lock is taken only while no instance exists, and the second check
        // keeps two threads from each creating one.
        if (instance == null) {
            synchronized (GameSdk.class) {
                if (instance == null) {
                    instance = new GameSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and the config, then marks the SDK started.
     */
    public synchronized void init(Context context, LGConfig lgConfig) {
        // A null argument is recorded as errno -1 before the throw, so InitState can report why
        // the start failed.
        if (context == null || lgConfig == null) {
            InitState.getInstance().setResult(-1, "context and LGConfig can't be null");
            throw new IllegalArgumentException("context and LGConfig can't be null");
        }
        // The application context is kept, so an activity passed in is not held for the SDK's
        // lifetime.
        this.context = context.getApplicationContext();
        this.lgConfig = lgConfig;
        // The ad SDK reads the context field, so this must follow the assignment above.
        initAd(lgConfig);
        startAppLog();
        // Set only after both starts return; if either throws, the success result is not recorded.
        InitState.getInstance().setResult(0, "");
    }

    /**
     * Hands the config's ad settings to the ad SDK.
     */
    private void initAd(LGConfig lgConfig) {
        TTAdConfig adConfig = new TTAdConfig.Builder()
                .appId(lgConfig.getAppID())
                .appName(lgConfig.getAd_appName())
                .paid(lgConfig.isAd_paid())
                .gender(lgConfig.getAd_gender())
                .age(lgConfig.getAd_age())
                .keywords(lgConfig.getAd_keywords())
                .data(lgConfig.getAd_data())
                .titleBarTheme(lgConfig.getAd_titleBarTheme())
                .allowShowNotify(lgConfig.isAd_allowShowNotify())
                .allowShowPageWhenScreenLock(lgConfig.isAd_allowShowPageWhenScreenLock())
                .debug(lgConfig.isAd_isDebug())
                .directDownloadNetworkType(lgConfig.getAd_directDownloadNetworkType())
                .useTextureView(lgConfig.isAd_isUseTextureView())
                .supportMultiProcess(lgConfig.isAd_isSupportMultiProcess())
                .asyncInit(lgConfig.isAsyncInit())
                .build();
        TTAdSdk.init(context, adConfig);
    }

    /**
     * Starts the app log and crash logs: the reaper's thread fills the header, then starts the
     * session reaper that sends the log.
     */
    private void startAppLog() {
        // App info is set before the reaper's thread starts, so it can fill the log's header from
        // this host.
        AppLogReaper.setAppInfo(this);
        GameAppLogReaper reaper = new GameAppLogReaper(context, this);
        // The reaper's inner thread starts, and the session reaper starts from there.
        reaper.new ActionReaper().start();
    }

    public Config getConfig() {
        return config;
    }

    public LGConfig getLGConfig() {
        return lgConfig;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppId() {
        // Null before init, as is getChannel.
        return lgConfig == null ? null : lgConfig.getAppID();
    }

    @Override
    public String getChannel() {
        return lgConfig == null ? null : lgConfig.getAp_channel();
    }

    @Override
    public int getSdkVersion() {
        return AppConstant.SDK_VERSION;
    }

    /**
     * The game's own version name, or null before init or when the package can't be read.
     */
    @Override
    public String getVersion() {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public synchronized void setCallbacks(List<SdkCallback> callbacks, boolean append) {
        // Without append the earlier callbacks are dropped; a null list with append false leaves
        // none.
        if (!append) {
            this.callbacks.clear();
        }
        if (callbacks != null) {
            this.callbacks.addAll(callbacks);
        }
    }
}
