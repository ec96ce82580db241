/*
 * Relays each full-screen interaction event (show, close, bar click, skip, complete) to the
 * caller's InteractionCallback without filtering. Each event calls the callback directly, so it
 * must be non-null.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;

class FullScreenInteractionForwarder implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener
{
	final FullScreenVideoAdImpl ad;
	final LGFullScreenVideoAd.InteractionCallback callback;

	FullScreenInteractionForwarder(FullScreenVideoAdImpl ad, LGFullScreenVideoAd.InteractionCallback callback)
	{
		this.ad = ad;
		this.callback = callback;
	}

	@Override
	public void onAdClose()
	{
		callback.onAdClose();
	}

	@Override
	public void onAdShow()
	{
		callback.onAdShow();
	}

	@Override
	public void onAdVideoBarClick()
	{
		callback.onAdVideoBarClick();
	}

	@Override
	public void onSkippedVideo()
	{
		callback.onSkippedVideo();
	}

	@Override
	public void onVideoComplete()
	{
		callback.onVideoComplete();
	}
}
