/*
 * Receives the state callbacks for the update download that AnnouncePopFragment.startDownload
 * registers. Each callback only writes its state to the log under the fragment's tag. It changes
 * no fragment field and no view.
 */
package announce.popup;

import sdk.light.download.api.core.task.DownloadCause;
import sdk.light.download.api.core.task.DownloadListener;
import sdk.light.download.api.core.task.DownloadModel;
import sdk.light.download.api.core.status.DownloadInfo;

import com.ss.union.gamecommon.util.Logger;

/**
 * One instance is created per startDownload call and handed to the downloader together with that
 * download's id.
 */
class DownloadStateListener implements DownloadListener {

    private final AnnouncePopFragment fragment;

    DownloadStateListener(AnnouncePopFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(DownloadModel model, DownloadCause cause) {
        Logger.debug(AnnouncePopFragment.TAG, "DownloadListenerForBtn onDownloadStart");
    }

    @Override
    public void onDownloadActive(DownloadInfo downloadInfo, int percent) {
        // percent is logged exactly as the downloader passes it in.
        Logger.debug(AnnouncePopFragment.TAG, "DownloadListenerForBtn onDownloadActive percent:" + percent);
    }

    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo, int percent) {
        Logger.debug(AnnouncePopFragment.TAG, "DownloadListenerForBtn onDownloadPaused");
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        Logger.debug(AnnouncePopFragment.TAG, "DownloadListenerForBtn onDownloadFailed");
    }

    @Override
    public void onDownloadFinished(DownloadInfo downloadInfo) {
        // Logged at error level, unlike the other callbacks.
        Logger.error(AnnouncePopFragment.TAG, "DownloadListenerForBtn onDownloadFinished");
    }

    @Override
    public void onIdle() {
        // Unlike the other callbacks, this message has no listener prefix.
        Logger.debug(AnnouncePopFragment.TAG, "onIdle");
    }

    @Override
    public void onInstalled(DownloadInfo downloadInfo) {
        Logger.debug(AnnouncePopFragment.TAG, "DownloadListenerForBtn onInstalled");
    }
}
