/*
 * Stand-in for the ad SDK's ad loader (outside code, not this project's): each load answers on the
 * main thread as the ad service would, the video loads first with the ad and then once its video
 * is cached.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * No load here ever calls onError; the real SDK reports a failed or unfilled load through it.
 */
public class TTAdNative {
    /** The interaction type of every ad this stand-in serves: it downloads the advertised app. */
    static final int INTERACTION_TYPE_DOWNLOAD = 1;
    /** How long the stand-in takes to cache a video after it answered the load. */
    static final long VIDEO_CACHE_MILLIS = 200;

    private final TTAdConfig config;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(TTAdConfig config) {
        this.config = config;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface NativeAdListener {
        void onError(int code, String message);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        final TTFullScreenVideoAd ad = new TTFullScreenVideoAd(INTERACTION_TYPE_DOWNLOAD);
        handler.post(() -> listener.onFullScreenVideoAdLoad(ad));
        handler.postDelayed(listener::onFullScreenVideoCached, VIDEO_CACHE_MILLIS);
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        final TTRewardVideoAd ad = new TTRewardVideoAd(INTERACTION_TYPE_DOWNLOAD, slot.rewardName, slot.rewardAmount);
        handler.post(() -> listener.onRewardVideoAdLoad(ad));
        handler.postDelayed(listener::onRewardVideoCached, VIDEO_CACHE_MILLIS);
    }

    public void loadNativeAd(AdSlot slot, final NativeAdListener listener) {
        final List<TTNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) {
            ads.add(new TTNativeAd(INTERACTION_TYPE_DOWNLOAD, config.appName + " ad " + slot.codeId + "-" + (i + 1)));
        }
        handler.post(() -> listener.onNativeAdLoad(ads));
    }
}
