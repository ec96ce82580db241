/*
 * Adapts LGAdManager onto the TTAdSdk platform. Each load call validates its DTO and turns it into
 * an AdSlot in buildAdSlot, creates a TTAdNative from the DTO context's application context, and
 * hands the platform a listener adapter that wraps results in this package's ad types before
 * calling the caller's listener. A shared instance is available through getInstance, though the
 * constructor is public as well.
 */
package com.ss.union.sdk.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;

import sdk.lite.core.feature.log.LightLog;

public class AdManagerImpl implements LGAdManager
{
	private static AdManagerImpl instance;

	/**
	 * Double-checked creation: the outer check skips locking once the instance exists, the inner
	 * one stops two threads that both saw null from each creating an instance.
	 */
	public static AdManagerImpl getInstance()
	{
		if (instance == null)
		{
			synchronized (AdManagerImpl.class)
			{
				if (instance == null)
				{
					instance = new AdManagerImpl();
				}
			}
		}
		return instance;
	}

	public AdManagerImpl()
	{
	}

	@Override
	public void loadFullScreenVideoAd(LGFullScreenVideoAdDTO videoDTO, FullScreenVideoAdListener listener)
	{
		AdSlot adSlot = buildAdSlot(videoDTO);
		TTAdManager adManager = TTAdSdk.getAdManager();
		// buildAdSlot runs first and has already rejected a null DTO or context with
		// IllegalArgumentException, so this dereference only sees a valid context.
		TTAdNative adNative = adManager.createAdNative(videoDTO.context.getApplicationContext());
		// The adapter wraps the platform ad as FullScreenVideoAdImpl and delays delivery until it
		// is cached or 500 ms pass.
		adNative.loadFullScreenVideoAd(adSlot, new FullScreenVideoAdListenerImpl(this, listener));
	}

	@Override
	public void loadNativeAd(LGNativeBannerAdDTO nativeBannerDTO, @NonNull NativeAdListener listener)
	{
		AdSlot adSlot = buildAdSlot(nativeBannerDTO);
		TTAdManager adManager = TTAdSdk.getAdManager();
		TTAdNative adNative = adManager.createAdNative(nativeBannerDTO.context.getApplicationContext());
		// Each platform native ad is wrapped as a NativeAdWrapper before the list reaches the
		// listener.
		adNative.loadNativeAd(adSlot, new NativeAdListenerImpl(this, listener));
	}

	@Override
	public void loadRewardVideoAd(LGRewardVideoAdDTO rewardVideoDTO, @NonNull RewardVideoAdListener listener)
	{
		AdSlot adSlot = buildAdSlot(rewardVideoDTO);
		TTAdManager adManager = TTAdSdk.getAdManager();
		TTAdNative adNative = adManager.createAdNative(rewardVideoDTO.context.getApplicationContext());
		adNative.loadRewardVideoAd(adSlot, new RewardVideoAdListenerImpl(this, listener));
	}

	@Override
	public boolean tryShowInstallDialogWhenExit(Context context, LGExitInstallCallback callback)
	{
		TTAdManager adManager = TTAdSdk.getAdManager();
		// The callback is wrapped, so a null callback is simply skipped when the platform reports
		// an exit install.
		return adManager.tryShowInstallDialogWhenExit(context, new ExitInstallListenerImpl(this, callback));
	}

	/**
	 * Throws IllegalArgumentException for a null DTO, null context, empty codeID, or, on reward
	 * DTOs, an empty userID, before anything is loaded. A null expectedImageSize is filled with
	 * the subtype's default and written back into the caller's DTO, so reusing that DTO keeps the
	 * size. A DTO of any other subtype skips every branch and must already carry an
	 * expectedImageSize.
	 */
	private AdSlot buildAdSlot(LGBaseConfigAdDTO baseDTO)
	{
		if (baseDTO == null)
		{
			throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
		}

		if (baseDTO.context == null)
		{
			throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
		}

		if (TextUtils.isEmpty(baseDTO.codeID))
		{
			throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
		}

		// Code id, deep-link support and orientation apply to every ad type; the branches below
		// add type-specific fields.
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(baseDTO.codeID)
				.setSupportDeepLink(baseDTO.supDeekLink)
				.setOrientation(baseDTO.videoPlayOrientation);

		if (baseDTO instanceof LGFullScreenVideoAdDTO)
		{
			if (baseDTO.expectedImageSize == null)
			{
				baseDTO.expectedImageSize = LGFullScreenVideoAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
			}
		}
		else if (baseDTO instanceof LGRewardVideoAdDTO)
		{
			LGRewardVideoAdDTO rewardVideoDTO = (LGRewardVideoAdDTO) baseDTO;
			if (TextUtils.isEmpty(rewardVideoDTO.userID))
			{
				throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
			}
			// Only the user id is checked; reward name, amount and media extra are passed as
			// given.
			builder.setUserID(rewardVideoDTO.userID);
			builder.setRewardName(rewardVideoDTO.rewardName);
			builder.setRewardAmount(rewardVideoDTO.rewardAmount);
			builder.setMediaExtra(rewardVideoDTO.extra);

			if (baseDTO.expectedImageSize == null)
			{
				baseDTO.expectedImageSize = LGRewardVideoAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
			}
		}
		else if (baseDTO instanceof LGNativeBannerAdDTO)
		{
			LGNativeBannerAdDTO nativeBannerDTO = (LGNativeBannerAdDTO) baseDTO;
			builder.setAdCount(nativeBannerDTO.requestAdCount);
			// nativeAdType is dereferenced here, so a banner DTO must have it set.
			builder.setNativeAdType(nativeBannerDTO.nativeAdType.getType());

			if (baseDTO.expectedImageSize == null)
			{
				baseDTO.expectedImageSize = LGNativeBannerAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE;
			}
		}
		int width = baseDTO.expectedImageSize.width;
		int height = baseDTO.expectedImageSize.height;
		// Width goes first: an expectedImageSize of 1080 by 1920 becomes
		// setImageAcceptedSize(1080, 1920).
		builder.setImageAcceptedSize(width, height);
		LightLog.log("LightGameLog", "fun_ad 网盟广告", "codeID:" + baseDTO.codeID + ",height:" + baseDTO.expectedImageSize.height + ",width:" + baseDTO.expectedImageSize.width);
		return builder.build();
	}



}
