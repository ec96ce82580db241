/*
 * Receives platform reward-video load events and delivers the wrapped ad to the caller. On load it
 * wraps the ad and posts a fallback notifier 500 ms later on the main looper; a cache event
 * arriving first posts a notifier that delivers at once and clears that fallback. The shared
 * notified flag stops a second delivery, and errors go straight to the listener.
 */
package com.ss.union.sdk.ad.adapter;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.ad.LGAdManager;

import sdk.lite.core.feature.log.LightLog;

class RewardVideoAdListenerImpl implements TTAdNative.RewardVideoAdListener
{
	final AdManagerImpl adManager;
	final LGAdManager.RewardVideoAdListener listener;
	RewardVideoAdWrapper ad;

	/**
	 * Written by whichever notifier delivers first; volatile so platform callbacks on other
	 * threads see the main thread's write.
	 */
	volatile boolean notified;
	Handler handler;

	RewardVideoAdListenerImpl(AdManagerImpl adManager, LGAdManager.RewardVideoAdListener listener)
	{
		this.adManager = adManager;
		this.listener = listener;
		this.notified = false;
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onError(int code, String message)
	{
		listener.onError(code, message);
	}

	@Override
	public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd)
	{
		LightLog.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() AdLoaded");
		ad = new RewardVideoAdWrapper(ttRewardVideoAd);
		// Example: cached at 300 ms delivers at about 300 ms and removes this post; with no cache
		// event, the ad is delivered at 500 ms.
		handler.postDelayed(new RewardVideoLoadNotifier(this), 500);
	}

	@Override
	public void onRewardVideoCached()
	{
		LightLog.log("LightGameLog", "fun_ad 网盟广告", "loadRewardVideoAd() Cached");
		// A cache event before any load, or after delivery, posts nothing.
		if (ad == null || notified)
		{
			return;
		}
		handler.post(new RewardVideoCachedNotifier(this));
	}
}
