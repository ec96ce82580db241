/*
 * Runs on the loader's main-looper handler after the cache event: delivers the loaded ad, marks
 * the request notified, then removes every pending message on that handler, including the 500 ms
 * fallback.
 */
package com.ss.union.sdk.ad.adapter;

class FullScreenCachedNotifier implements Runnable
{
	final FullScreenVideoAdListenerImpl loader;

	FullScreenCachedNotifier(FullScreenVideoAdListenerImpl loader)
	{
		this.loader = loader;
	}

	@Override
	public void run()
	{
		loader.listener.onFullScreenVideoAdLoad(loader.ad);
		loader.notified = true;
		loader.handler.removeCallbacksAndMessages(null);
	}
}
