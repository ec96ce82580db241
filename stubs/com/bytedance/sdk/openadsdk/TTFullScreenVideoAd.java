/*
 * Stand-in for the ad SDK's full-screen video ad (outside code, not this project's): showing it
 * plays it through and tells the interaction listener.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private final int interactionType;
    private FullScreenVideoAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean showDownLoadBar = true;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd(int interactionType) {
        this.interactionType = interactionType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void setShowDownLoadBar(boolean show) {
        showDownLoadBar = show;
    }

    /**
     * Shows the video and plays it to the end; with the download bar on, the download starts idle.
     */
    public void showFullScreenVideoAd(Activity activity) {
        // Callbacks run before show returns; the real SDK opens its own screen and calls back
        // later.
        if (showDownLoadBar && downloadListener != null) {
            downloadListener.onIdle();
        }
        if (listener != null) {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onAdClose();
        }
    }
}
