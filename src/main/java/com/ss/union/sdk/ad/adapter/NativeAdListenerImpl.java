/*
 * Converts the platform's native ad list into LGNativeAd wrappers and passes it to the caller's
 * listener, calling the listener directly on the platform callback's thread rather than through a
 * handler.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.type.LGNativeAd;

import java.util.ArrayList;
import java.util.List;

import sdk.lite.core.feature.log.LightLog;

class NativeAdListenerImpl implements TTAdNative.NativeAdListener
{
	final AdManagerImpl adManager;
	final LGAdManager.NativeAdListener listener;

	NativeAdListenerImpl(AdManagerImpl adManager, LGAdManager.NativeAdListener listener)
	{
		this.adManager = adManager;
		this.listener = listener;
	}

	@Override
	public void onError(int code, String message)
	{
		// Errors pass through unchanged.
		listener.onError(code, message);
	}

	@Override
	public void onNativeAdLoad(List<TTNativeAd> ads)
	{
		LightLog.log("LightGameLog", "fun_ad 网盟广告", "loadNativeAd() AdLoad");

		List<LGNativeAd> nativeAds = new ArrayList<>();
		// A null platform list becomes an empty list, so the listener always gets a non-null list;
		// three platform ads give three wrappers in the same order.
		if (ads != null)
		{
			for (TTNativeAd ad : ads)
			{
				nativeAds.add(new NativeAdWrapper(ad));
			}
		}
		listener.onNativeAdLoad(nativeAds);
	}
}
