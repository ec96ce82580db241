package com.ss.union.sdk.ad.type;

import com.ss.union.sdk.ad.callback.LGAppDownloadCallback;

/**
 * A native ad the game draws itself; the download of the app it advertises is driven through its
 * controller.
 */
public interface LGNativeAd extends LGBaseAd {

    /**
     * NativeAdWrapper ignores a null callback and keeps the earlier one.
     */
    void setDownloadCallback(LGAppDownloadCallback callback);

    IDownloadStatusController getDownloadStatusController();

    interface IDownloadStatusController {

        void changeDownloadStatus();

        void cancelDownload();
    }
}
