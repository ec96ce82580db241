package com.ss.union.sdk.ad.adapter;

/**
 * Fallback delivery, posted 500 ms after load; it does nothing if the cache notifier has already
 * delivered, and marks the request notified so a later cache event delivers nothing.
 */
class FullScreenLoadNotifier implements Runnable
{
	final FullScreenVideoAdListenerImpl loader;

	FullScreenLoadNotifier(FullScreenVideoAdListenerImpl loader)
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
		loader.listener.onFullScreenVideoAdLoad(loader.ad);
		loader.notified = true;
	}
}
