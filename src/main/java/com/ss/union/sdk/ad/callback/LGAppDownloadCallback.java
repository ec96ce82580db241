/*
 * The game implements these callbacks to follow the download and install of an advertised app.
 * Each progress call gives the total and current bytes along with the file and app names.
 */
package com.ss.union.sdk.ad.callback;

/**
 * Download events of the app an ad advertises.
 */
public interface LGAppDownloadCallback {

    void onIdle();

    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
