/*
 * Forwards cancel and status-change requests from a native ad wrapper to the platform ad's
 * download controller, doing nothing when the platform ad or its controller is null.
 */
package com.ss.union.sdk.ad.adapter;

import com.ss.union.sdk.ad.type.LGNativeAd;

class DownloadStatusControllerImpl implements LGNativeAd.IDownloadStatusController
{
	final NativeAdWrapper wrapper;

	DownloadStatusControllerImpl(NativeAdWrapper wrapper)
	{
		this.wrapper = wrapper;
	}

	@Override
	public void cancelDownload()
	{
		// The controller is fetched on each call rather than stored, so the ad's current one is
		// used.
		if (wrapper.ad != null && wrapper.ad.getDownloadStatusController() != null)
		{
			wrapper.ad.getDownloadStatusController().cancelDownload();
		}
	}

	@Override
	public void changeDownloadStatus()
	{
		if (wrapper.ad != null && wrapper.ad.getDownloadStatusController() != null)
		{
			wrapper.ad.getDownloadStatusController().changeDownloadStatus();
		}
	}
}
