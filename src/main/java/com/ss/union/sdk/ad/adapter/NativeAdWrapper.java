package com.ss.union.sdk.ad.adapter;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGNativeAd;

/**
 * Thin wrapper over the SDK native ad. With a null ad, the type query returns UNKNOWN and the
 * callback setter does nothing.
 */
public class NativeAdWrapper implements LGNativeAd {

    /**
     * May be null; getInteractionType and setDownloadCallback check for it.
     */
    final TTNativeAd ad;

    NativeAdWrapper(TTNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (ad == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        return LGBaseAd.InteractionType.getType(ad.getInteractionType());
    }

    @Override
    public void setDownloadCallback(LGAppDownloadCallback callback) {
        if (ad == null) {
            return;
        }
        // A null callback is ignored, so any listener set earlier stays in place.
        if (callback == null) {
            return;
        }
        // Each call replaces the ad SDK's listener with a new forwarder.
        ad.setDownloadListener(new NativeDownloadForwarder(this, callback));
    }

    @Override
    public LGNativeAd.IDownloadStatusController getDownloadStatusController() {
        // A new controller on each call, tied to this wrapper.
        return new DownloadStatusControllerImpl(this);
    }
}
