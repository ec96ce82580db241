/*
 * A loaded full-screen video ad. The game sets its download and interaction callbacks and whether
 * the download bar shows, then calls showFullScreenVideoAd on the main thread.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;

import androidx.annotation.MainThread;

import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

public interface LGFullScreenVideoAd extends LGBaseAd {

    void setDownloadCallback(LGAppDownloadCallback callback);

    void setInteractionCallback(InteractionCallback callback);

    void setShowDownLoadBar(boolean show);

    @MainThread
    void showFullScreenVideoAd(Activity activity);

    interface InteractionCallback {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
