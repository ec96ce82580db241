/*
 * Runs on the loader's main-looper handler after the cache event: delivers the reward ad, marks
 * the request notified, then removes every pending handler message, including the 500 ms fallback.
 */
package com.ss.union.sdk.ad.adapter;

class RewardVideoCachedNotifier implements Runnable
{
	final RewardVideoAdListenerImpl loader;

	RewardVideoCachedNotifier(RewardVideoAdListenerImpl loader)
	{
		this.loader = loader;
	}

	@Override
	public void run()
	{
		loader.listener.onRewardVideoAdLoad(loader.ad);
		loader.notified = true;
		loader.handler.removeCallbacksAndMessages(null);
	}
}
