/*
 * RewardVideoAdWrapper.setInteractionCallback installs this on the SDK ad. It turns each SDK
 * listener call into the matching call on the game's InteractionCallback, on the same thread the
 * SDK calls from.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

/**
 * Relays each SDK reward interaction event unchanged.
 */
class RewardInteractionForwarder implements TTRewardVideoAd.RewardAdInteractionListener
{
	final RewardVideoAdWrapper ad;
	final LGRewardVideoAd.InteractionCallback callback;

	RewardInteractionForwarder(RewardVideoAdWrapper ad, LGRewardVideoAd.InteractionCallback callback)
	{
		this.ad = ad;
		this.callback = callback;
	}

	@Override
	public void onAdShow()
	{
		callback.onAdShow();
	}

	@Override
	public void onAdClose()
	{
		callback.onAdClose();
	}

	@Override
	public void onVideoComplete()
	{
		callback.onVideoComplete();
	}

	@Override
	public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName)
	{
		// The SDK's verdict is passed through as given, so a false rewardVerify also reaches the
		// game, with its amount and name.
		callback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
	}
}
