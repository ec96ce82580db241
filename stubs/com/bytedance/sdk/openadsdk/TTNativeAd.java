/*
 * Stand-in for the ad SDK's native ad (outside code, not this project's): the game draws it
 * itself; its download controller starts, pauses and cancels the advertised app's download.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Its download controller flips a downloading flag on each changeDownloadStatus, reporting active
 * or paused with zero byte counts, while cancelDownload clears it and reports idle.
 */
public class TTNativeAd {
    private final int interactionType;
    private final String appName;
    private TTAppDownloadListener downloadListener;
    private boolean downloading;

    public interface DownloadStatusController {
        void changeDownloadStatus();

        void cancelDownload();
    }

    private final DownloadStatusController controller = new DownloadStatusController() {
        @Override
        public void changeDownloadStatus() {
            downloading = !downloading;
            if (downloadListener == null) {
                return;
            }
            if (downloading) {
                downloadListener.onDownloadActive(0, 0, appName + ".apk", appName);
            } else {
                downloadListener.onDownloadPaused(0, 0, appName + ".apk", appName);
            }
        }

        @Override
        public void cancelDownload() {
            downloading = false;
            if (downloadListener != null) {
                downloadListener.onIdle();
            }
        }
    };

    TTNativeAd(int interactionType, String appName) {
        this.interactionType = interactionType;
        this.appName = appName;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public DownloadStatusController getDownloadStatusController() {
        return controller;
    }
}
