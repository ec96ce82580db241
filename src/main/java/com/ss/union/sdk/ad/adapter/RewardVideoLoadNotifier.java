package com.ss.union.sdk.ad.adapter;

/**
 * Fallback delivery, posted 500 ms after load; it does nothing if the cache notifier has already
 * delivered, and marks the request notified so a later cache event delivers nothing.
 */
class RewardVideoLoadNotifier implements Runnable
{
	final RewardVideoAdListenerImpl loader;

	RewardVideoLoadNotifier(RewardVideoAdListenerImpl loader)
	{
		this.loader = loader;
	}

	@Override
	public void run()
	{
		if (loader.notified)
		{
			return;
		}
		loader.listener.onRewardVideoAdLoad(loader.ad);
		loader.notified = true;
	}
}
