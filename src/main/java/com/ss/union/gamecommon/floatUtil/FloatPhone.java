/*
 * Holds one cross-promotion overlay added straight to the activity's WindowManager and wires its
 * button to AnnounceDownloader. The setSize, setPosition and setView calls fill the layout params
 * and view, and they must come before show. show then finds the progress views, binds a
 * DownloadButtonListener through prepareDownload, wobbles the view and adds it. Clicks run the
 * downloader's action for the promotion unless a download is in progress. dismiss deactivates and
 * cancels the download, removes the view and reports the close. The downloading flag and the three
 * views are package-visible because the listener writes them.
 */
package com.ss.union.gamecommon.floatUtil;

import sdk.light.union.common.download.AnnounceDownloader;
import sdk.lite.core.feature.log.LightLog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

class FloatPhone extends FloatBase implements View.OnClickListener {

    final static String logTag = "c";

    final com.ss.union.gamecommon.model.CrossPromotion promotion;

    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;

    /**
     * Stays 0 until prepareDownload copies the promotion id; the bind, performAction and cancel
     * calls all pass it.
     */
    private long promotionId = 0;
    private View floatView;
    private int posX;
    private int posY;

    Context context;
    private AnnounceDownloader downloadManager;
    ProgressBar progressBar;
    TextView downloadText;
    ImageView downloadIcon;
    /**
     * Written only by cancelDownload and the listener callbacks; while true, clicks are reported
     * but start nothing.
     */
    boolean downloading;

    FloatPhone(Activity activity, com.ss.union.gamecommon.model.CrossPromotion crossPromotion) {
        this.windowManager = activity.getWindowManager();
        this.promotion = crossPromotion;
        this.layoutParams = new WindowManager.LayoutParams();
        this.context = activity.getApplicationContext();
        downloadManager = AnnounceDownloader.getInstance();
    }

    final void resetDownloadUi() {
        // The icon is hidden and the text margins zeroed together, and only once. onIdle shows the
        // icon again but leaves the margins at zero.
        if (downloadIcon.getVisibility() != (View.GONE)) {
            downloadIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams textParams=(RelativeLayout.LayoutParams)downloadText.getLayoutParams();
            textParams.setMargins(0,0,0,0);
            downloadText.setLayoutParams(textParams);
        }
    }


    @Override
    public void onClick(View v) {
        // The click is reported before the downloading check, so taps during a download are still
        // counted.
        if (promotion!=null)
        FloatPhone.reportEvent(promotion, "click", promotion.getActionType());

        if (downloading) {return;}
        performAction();
    }

    private void performAction() {
        // Passes the stored promotionId as well as promotion.getId(); the two match once
        // prepareDownload has run. The -1 and empty string are fixed values.
        downloadManager.performAction(promotionId, promotion.getActionType(), promotion.getId(), -1, "", promotion.getPackageName());
    }

    /**
     * Without a promotion nothing is bound, so the listener never runs.
     */
    void prepareDownload() {
        if (promotion == null) return;
        String downloadUrl = promotion.getDownloadUrl();
        String packageName = promotion.getPackageName();
        String gameName = promotion.getGameName();
        promotionId = promotion.getId();
        DownloadButtonListener buttonListener = new DownloadButtonListener(this);
        // The listener is bound under promotionId, and setActive follows so the downloader starts
        // sending callbacks for this window.
        downloadManager.bind(context, promotionId, downloadUrl, packageName, gameName, null, buttonListener);
        downloadManager.setActive(context, true);
    }


    /**
     * Stop the download and remove the float view.
     */
    public void dismiss() {
        // Deactivate and cancel before removing the view. show adds the view only when there is a
        // promotion, so only then is it removed.
        downloadManager.setActive(context, false);
        cancelDownload();
        if (promotion != null) windowManager.removeView(floatView);
        // Show type 3 promotions lose their tracker record when the window closes.
        if (promotion != null && promotion.getShowType() == 3) {
            int deleteRes = sdk.core.game.common.data.promotion.AnnounceTracker.getInstance(context).delete(promotion.getId());
            LightLog.log("LightGameLog", "dismiss():  delete the crossPromotion show twice " + deleteRes);
        }
        // A "show" event with value 0 marks the close; show sends value 1 when the window opens.
        if (promotion!=null) FloatPhone.reportEvent(promotion, "show", 0);
    }


    public void show() {

        // floatView must already be set through setView, because it is read here without a check.
        if (promotion == null) return;

        ResourceUtil resourceUtil = ResourceUtil.getInstance();
        // The views are found before prepareDownload binds the listener that writes to them.
        progressBar = floatView.findViewById(resourceUtil.getIdentifier("id", "tv_download_progress"));
        progressBar.setMax(100);
        downloadText = floatView.findViewById(resourceUtil.getIdentifier("id", "tv_game_download"));
        downloadIcon = floatView.findViewById(resourceUtil.getIdentifier("id", "iv_download"));
        floatView.setOnClickListener(this);

        layoutParams.format = PixelFormat.RGBA_8888;
        prepareDownload();
        try {
            // A 400 ms rotation wobble through -4, 4, -4, 2, -4 degrees. A failure is only logged,
            // so the window is still added.
            ObjectAnimator animator = ObjectAnimator.ofFloat(floatView, "rotation", -4.0F, 4.0F, -4.0F, 2.0F, -4.0F);
            animator.setDuration(400);
            animator.start();
        } catch (Exception e) {
            LightLog.logFeature(logTag, "fun_cross_promotion \u4ea4\u53c9\u63a8\u5e7f", "FloatPhone init() " + Log.getStackTraceString(e));
        }
        windowManager.addView(floatView, this.layoutParams);
        reportEvent(promotion, "show", 1);
    }

    /**
     * Stop the download
     */
    void cancelDownload() {
        // Also clears the flag in case no paused or failed callback arrives after the cancel.
        downloadManager.cancel(promotionId);
        downloading = false;
    }

    public void setSize(int width, int height) {
        // Only the width argument is used; the window height always wraps its content.
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public void setView(View floatView) {
        // NOT_TOUCH_MODAL passes touches outside the overlay to the windows behind it, and
        // NOT_FOCUSABLE leaves key input with the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.windowAnimations = 0;
        this.floatView = floatView;
    }

    public void setPosition(int gravity, int x, int y) {
        layoutParams.gravity = gravity;
        this.posX = x;
        // The offsets are measured from the given gravity; posX and posY keep copies of them.
        layoutParams.x = x;
        this.posY = y;
        layoutParams.y = y;
    }

    private static void reportEvent(com.ss.union.gamecommon.model.CrossPromotion promotion, String event, int value) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("position", "video_window");
            extra.put("rec_id", promotion.getId());
            extra.put("rec_package_name", promotion.getPackageName());
        } catch (JSONException e) {
            // A failed put only prints the trace; the event is still sent with whatever fields
            // were added.
            e.printStackTrace();
        }
        sdk.light.union.common.stats.event.AppConfigStore.onEvent("Light_GAME",event,value,extra);
    }
}
