/*
 * Receives platform full-screen load events and delivers the wrapped ad to the caller. On load it
 * wraps the ad and posts a fallback notifier 500 ms later on the main looper; a cache event that
 * arrives first posts a notifier that delivers at once and clears that fallback. The notified
 * flag, shared with both notifiers, stops a second delivery. Errors go straight to the listener
 * without the handler.
 */
package com.ss.union.sdk.ad.adapter;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.sdk.ad.LGAdManager;

import sdk.lite.core.feature.log.LightLog;

class FullScreenVideoAdListenerImpl implements TTAdNative.FullScreenVideoAdListener
{
	final AdManagerImpl adManager;
	final LGAdManager.FullScreenVideoAdListener listener;
	FullScreenVideoAdImpl ad;

	/**
	 * Set by whichever notifier delivers first; volatile so a write on the main thread is seen by
	 * platform callbacks on any thread.
	 */
	volatile boolean notified;
	/**
	 * Bound to the main looper, so both notifiers run one after another on the main thread.
	 */
	Handler handler;

	FullScreenVideoAdListenerImpl(AdManagerImpl adManager, LGAdManager.FullScreenVideoAdListener listener)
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
	public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd)
	{
		LightLog.log("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() AdLoaded");
		ad = new FullScreenVideoAdImpl(ttFullScreenVideoAd);
		// Example: loaded at 0 ms and cached at 200 ms delivers at about 200 ms, and the cached
		// notifier removes this post; with no cache event, delivery happens at 500 ms.
		handler.postDelayed(new FullScreenLoadNotifier(this), 500);
	}

	@Override
	public void onFullScreenVideoCached()
	{
		LightLog.log("LightGameLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() Cached");
		// A cache event before any load, or after delivery, posts nothing.
		if (ad == null || notified)
		{
			return;
		}
		handler.post(new FullScreenCachedNotifier(this));
	}
}
