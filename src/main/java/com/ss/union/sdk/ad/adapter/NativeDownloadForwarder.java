/*
 * Passes each platform download event for a native ad unchanged to the caller's
 * LGAppDownloadCallback, with the same byte counts and names. The callback is invoked without a
 * null check, so it must be set.
 */
package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

class NativeDownloadForwarder implements TTAppDownloadListener
{
	final NativeAdWrapper ad;
	final LGAppDownloadCallback callback;

	NativeDownloadForwarder(NativeAdWrapper ad, LGAppDownloadCallback callback)
	{
		this.ad = ad;
		this.callback = callback;
	}

	@Override
	public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
	{
		// Byte counts are forwarded as raw values; any progress calculation is left to the
		// callback.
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
		// Only the total size is known for a finished download.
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
		callback.onIdle();
	}

	@Override
	public void onInstalled(String fileName, String appName)
	{
		// Installation reports names only, no byte counts.
		callback.onInstalled(fileName, appName);
	}
}
