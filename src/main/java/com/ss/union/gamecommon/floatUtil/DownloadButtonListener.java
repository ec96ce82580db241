/*
 * Drives the floating promotion window's download button from the download library's callbacks.
 * Each callback sets FloatPhone.downloading and updates the shared progress bar, label and icon.
 * Start, finish and install also record the promotion's progress in AnnounceTracker, keyed by
 * promotion id. FloatPhone.show looks up the views before prepareDownload binds this listener, so
 * callbacks find the views already assigned.
 */
package com.ss.union.gamecommon.floatUtil;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Locale;

import sdk.lite.core.feature.log.LightLog;

/**
 * This class is only a listener.
 */
class DownloadButtonListener implements sdk.light.download.api.core.task.DownloadListener {
    /**
     * The owning window; its downloading flag and views are written directly by every callback.
     */
    final FloatPhone floatPhone;

    DownloadButtonListener(FloatPhone floatPhone) {
        this.floatPhone = floatPhone;
    }

    @Override
    public void onIdle() {
        // Idle is the only state that shows the icon again; it fills the bar to 100 and invites a
        // first play.
        floatPhone.downloading = false;
        Log.e(FloatPhone.logTag, "onIdle");
        floatPhone.progressBar.setProgress(100);
        floatPhone.downloadText.setText("立即试玩！");
        if (floatPhone.downloadIcon.getVisibility() == (View.GONE)) {
            floatPhone.downloadIcon.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDownloadActive(sdk.light.download.api.core.status.DownloadInfo downloadInfo, int percent) {
        // Percent goes straight into the bar, whose maximum show sets to 100, and into the label;
        // for example, 42 reads "下载中 42 %".
        floatPhone.downloading = true;
        floatPhone.progressBar.setProgress(percent);
        // Hides the icon on the first progress update; later calls do nothing because the icon is
        // already GONE.
        floatPhone.resetDownloadUi();
        floatPhone.downloadText.setText(String.format(Locale.getDefault(), "下载中 %d %%", percent));
    }


    @Override
    public void onDownloadPaused(sdk.light.download.api.core.status.DownloadInfo downloadInfo, int percent) {
        // Clearing the flag lets the next click reach performAction again so the download can
        // resume.
        floatPhone.downloading = false;
        floatPhone.resetDownloadUi();
        floatPhone.downloadText.setText("继续下载");
    }


    @Override
    public void onDownloadFailed(sdk.light.download.api.core.status.DownloadInfo downloadInfo) {
        floatPhone.downloading = false;
    }


    @Override
    public void onDownloadFinished(sdk.light.download.api.core.status.DownloadInfo downloadInfo) {
        floatPhone.downloading = false;
        Log.e(FloatPhone.logTag,"DownloadListenerForBtn onDownloadFinished");
        floatPhone.progressBar.setProgress(100);
        floatPhone.resetDownloadUi();
        floatPhone.downloadText.setText("安装");

        // Writes status 3 for this promotion; start writes 1, and the returned count is only
        // logged.
        int result = sdk.core.game.common.data.promotion.AnnounceTracker.getInstance(floatPhone.context).updateStatus(floatPhone.promotion.getId(), 3);
        LightLog.log("LightGameLog", "onDownloadFinished:   the crossPromotion has download finish! "+result);
    }


    @Override
    public void onInstalled(sdk.light.download.api.core.status.DownloadInfo downloadInfo) {
        floatPhone.downloading = false;
        floatPhone.resetDownloadUi();
        floatPhone.downloadText.setText("打开");
        floatPhone.progressBar.setProgress(100);
        // Once installed, the promotion's tracker record is deleted, so it is not offered again.
        int deleteRes = sdk.core.game.common.data.promotion.AnnounceTracker.getInstance(floatPhone.context).delete(floatPhone.promotion.getId());
        LightLog.log("LightGameLog", "onInstalled:   the crossPromotion has installed ,so delete it ," +
                "the result of delete is "+deleteRes);
    }

    @Override
    public void onDownloadStart(@NonNull sdk.light.download.api.core.task.DownloadModel downloadModel, sdk.light.download.api.core.task.DownloadCause cause) {
        // Setting the flag first makes FloatPhone.onClick ignore taps until a pause, failure,
        // finish or install clears it.
        floatPhone.downloading = true;
        floatPhone.resetDownloadUi();
        int result = sdk.core.game.common.data.promotion.AnnounceTracker.getInstance(floatPhone.context).updateStatus(floatPhone.promotion.getId(), 1);
        Log.e(FloatPhone.logTag,"DownloadListenerForBtn onDownloadStart the result of update "+result);
    }

}
