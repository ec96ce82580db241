package sdk.light.download.api.core.task;

import sdk.light.download.api.core.status.DownloadInfo;

/**
 * What a bound download tells its owner. AnnounceDownloader calls every method on the main
 * thread.
 */
public interface DownloadListener {

    /**
     * Posted before the worker starts, so it arrives ahead of that run's onDownloadActive calls.
     */
    void onDownloadStart(DownloadModel model, DownloadCause cause);

    void onDownloadActive(DownloadInfo downloadInfo, int percent);

    void onDownloadPaused(DownloadInfo downloadInfo, int percent);

    void onDownloadFailed(DownloadInfo downloadInfo);

    void onDownloadFinished(DownloadInfo downloadInfo);

    /**
     * Called for any state without its own method, such as IDLE.
     */
    void onIdle();

    void onInstalled(DownloadInfo downloadInfo);
}
