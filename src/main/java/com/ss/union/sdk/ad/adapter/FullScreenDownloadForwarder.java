/*
 * Passes each platform download event for a full-screen ad unchanged to the caller's
 * LGAppDownloadCallback, one method per event with the same byte counts and names.
 * FullScreenVideoAdImpl installs it only for a non-null callback, so the calls below need no null
 * check.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

class FullScreenDownloadForwarder implements TTAppDownloadListener
{
	final FullScreenVideoAdImpl ad;
	final LGAppDownloadCallback callback;

	FullScreenDownloadForwarder(FullScreenVideoAdImpl ad, LGAppDownloadCallback callback)
	{
		this.ad = ad;
		this.callback = callback;
	}

	@Override
	public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
	{
		// Both byte counts pass straight through; no progress fraction is computed here.
		callback.onDownloadActive(totalBytes, currBytes, fileName, appName);
	}

	@Override
	public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
	{
		callback.onDownloadFailed(totalBytes, currBytes, fileName, appName);
	}

	@Override
	public void onDownloadFinished(long totalBytes, String fileName, String appName)
	{
		// This event carries no current byte count, only the total size.
		callback.onDownloadFinished(totalBytes, fileName, appName);
	}

	@Override
	public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
	{
		callback.onDownloadPaused(totalBytes, currBytes, fileName, appName);
	}

	@Override
	public void onIdle()
	{
		// The idle state carries no data, so nothing is passed.
		callback.onIdle();
	}

	@Override
	public void onInstalled(String fileName, String appName)
	{
		callback.onInstalled(fileName, appName);
	}
}
