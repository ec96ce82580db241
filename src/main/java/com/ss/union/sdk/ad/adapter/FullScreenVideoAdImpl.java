/*
 * Wraps a TTFullScreenVideoAd behind LGFullScreenVideoAd, translating its interaction type and
 * installing forwarders that pass the platform's download and interaction events to the caller's
 * callbacks. The getter and both setters return early when the wrapped ad is null; showing and the
 * download-bar toggle call the wrapped ad directly.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;

import sdk.lite.core.feature.log.LightLog;

public class FullScreenVideoAdImpl implements LGFullScreenVideoAd {

    private TTFullScreenVideoAd ad;

    FullScreenVideoAdImpl(TTFullScreenVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        // A null platform ad maps to UNKNOWN without querying it.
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
        // Without a callback no forwarder is installed.
        if (callback == null) {
            return;
        }
        ad.setDownloadListener(new FullScreenDownloadForwarder(this, callback));
    }


    @Override
    public void setInteractionCallback(LGFullScreenVideoAd.InteractionCallback callback) {
        if (ad == null) {
            return;
        }
        // Each call installs a new forwarder around the given callback.
        ad.setFullScreenVideoAdInteractionListener(new FullScreenInteractionForwarder(this, callback));
    }


    @Override
    public void setShowDownLoadBar(boolean show) {
        ad.setShowDownLoadBar(show);
    }


    @Override
    @MainThread
    public void showFullScreenVideoAd(Activity activity) {
        LightLog.log("LightGameLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        // The given activity is passed straight to the platform ad; the method is annotated for
        // the main thread.
        ad.showFullScreenVideoAd(activity);
    }
}
