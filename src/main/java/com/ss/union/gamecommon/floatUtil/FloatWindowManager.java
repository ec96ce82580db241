/*
 * Keeps a static map of floating windows by tag; create2 and getDefault always use the single
 * default tag. create2 loads the current promotion from AnnounceTracker and inflates the layout.
 * It sets a video thumbnail as the background, starts playback and clamps the position. It then
 * builds, shows and registers the window and increments the promotion's show count. destroyDefault
 * tears the window down and removes it from the map.
 */
package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.ToastUtil;
import com.ss.union.sdk.common.imagezoom.drawable.RoundedBitmapDrawable;
import com.ss.union.sdk.views.GVideoPlayLayoutTextureView;

import hugo.weaving.DebugLog;

import java.util.HashMap;
import java.util.Map;

import sdk.core.game.common.data.promotion.AnnounceTracker;
import sdk.lite.core.feature.log.LightLog;

public class FloatWindowManager {

    /**
     * Created lazily by the first build; get returns null until then.
     */
    private static Map<String, FloatWindow> floatWindows;

    public static void destroyDefault() {
        destroy("default_float_window_tag");
    }

    public static FloatWindow getDefault() {
        return get("default_float_window_tag");
    }

    private static void destroy(String tag) {
        LightLog.logFeature("LightGameLog", "fun_cross_promotion 交叉推广", "destroy()");
        try {
            // An unknown tag, or no map yet, is a no-op.
            if (floatWindows == null || !floatWindows.containsKey(tag)) return;
            FloatWindow window = floatWindows.get(tag);
            window.destroy();
            // The entry is removed only after destroy returns, so if destroy throws, the window
            // stays registered and the exception is only printed.
            floatWindows.remove(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @DebugLog
    private static Bitmap getVideoThumbnail(String path) {
        // Returns null when the path cannot be read or no frame is available; release runs in the
        // finally block either way.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap res = null;
        try {
            retriever.setDataSource(path);
            res = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException er) {
            er.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
        return res;
    }


    public static FloatWindow get(String tag) {
        if (floatWindows == null) {
            return null;
        }
        return floatWindows.get(tag);
    }

    public static FloatWindowBuilder builder(Activity activity) {
        return (new FloatWindowBuilder(activity));
    }

    @DebugLog
    public static void create2(Activity activity, int blankSpace, int advertisementHeight) {

        // Only one default window can exist; a second call while it is registered returns at once.
        if (FloatWindowManager.getDefault() != null) return;

        Context context = activity.getApplicationContext();
        com.ss.union.gamecommon.model.CrossPromotion crossPromotion = AnnounceTracker.getInstance(context).getCrossPromotion();
        if (crossPromotion == null) {
            LightLog.logFeature("FloatWindow", "fun_cross_promotion 交叉推广", "create() crossPromotion size == 0");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View layout = inflater.inflate(ResourceUtil.getInstance().getIdentifier("layout", "float_view_inner_layout"), null);
        GVideoPlayLayoutTextureView videoView = layout.findViewById(ResourceUtil.getInstance().getIdentifier("id", "video_layout"));
        String videoPath = crossPromotion.getVideoPath();
        Bitmap coverBitmap = null;
        try {
            coverBitmap = getVideoThumbnail(videoPath);
        } catch (Exception e) {
            LightLog.logFeature("FloatWindow", "fun_cross_promotion 交叉推广", "getVideoThumbnail() fail !" +
                    Log.getStackTraceString(e));
        }
        // A missing thumbnail does not stop creation; the user only sees a toast and playback is
        // still tried.
        if (coverBitmap != null) {
            videoView.setBackground(new RoundedBitmapDrawable(coverBitmap));
        } else {
            LightLog.logFeature("FloatWindow", "fun_cross_promotion 交叉推广", "getVideoThumbnail() return null ");
            ToastUtil.show(activity.getApplicationContext(), "推广素材未正确获取,请重试");
        }
        boolean play = videoView.playVideo(videoPath);
        // If playback fails, nothing has been registered yet, so a later call can try again.
        if (!play) {
            LightLog.logFeature("FloatWindow", "fun_cross_promotion 交叉推广", "create() video_local_path error!");
            return;
        }
        // An out-of-range x falls back to 80% of screen width; for example, 0 on a 1080-pixel-wide
        // screen becomes 864.
        if (blankSpace <= 0 || blankSpace >= DisplayUtil.getScreenWidth(context)) {
            blankSpace = (int) (DisplayUtil.getScreenWidth(context) * 0.8f);
        }
        // The same for y at 30% of height; for example, 0 on a 1920-pixel-tall screen becomes 576.
        if (advertisementHeight <= 0 || advertisementHeight >= DisplayUtil.getScreenHeight(context)) {
            advertisementHeight = (int) (DisplayUtil.getScreenHeight(context) * 0.3f);
        }
        // build registers under the default tag, which is why getDefault on the next line finds
        // the window.
        FloatWindowManager.builder(activity).setView(layout).setCrossPromotion(crossPromotion).setX(blankSpace).setY(advertisementHeight).build();
        FloatWindowManager.getDefault().show();
        LightLog.logFeature("FloatWindow", "fun_cross_promotion 交叉推广", "show ,x:" + blankSpace + ",y:" + advertisementHeight);

        // update the show count of this crossPromotionList.
        int ret = AnnounceTracker.getInstance(context).updateShowCount(crossPromotion.getId(), (crossPromotion.getShowCount() + 1));
        LightLog.logFeature("FloatWindow", "fun_cross_promotion 交叉推广", "updateShowCount() the result of update operation is " + ret);
    }

    /**
     * Collects the activity, view, promotion, size, gravity and offsets that FloatWindowImpl
     * copies into its FloatPhone. Every window starts on the default tag.
     */
    public static class FloatWindowBuilder {

        Activity activity;
        View view;
        com.ss.union.gamecommon.model.CrossPromotion promotion;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity;
        int offsetY;
        int offsetX;
        private String tag;
        private int layoutId;

        FloatWindowBuilder(Activity activity) {
            this.gravity = 8388659;
            this.tag = "default_float_window_tag";
            this.activity = activity;
        }

        public FloatWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public FloatWindowBuilder setY(int y) {
            this.offsetY = y;
            return this;
        }

        FloatWindowBuilder setCrossPromotion(com.ss.union.gamecommon.model.CrossPromotion crossPromotion) {
            this.promotion = crossPromotion;
            return this;
        }

        public FloatWindowBuilder setX(int x) {
            this.offsetX = x;
            return this;
        }

        /**
         * Checks run in order: the promotion must be set, the tag must be unused, and a view or
         * layout id must be given. Build only registers the window; the caller must call show.
         */
        public void build() {
            if (promotion == null) {
                throw new IllegalArgumentException("crossPromotion should not be null");
            }
            if (floatWindows == null) {
                floatWindows = new HashMap<>();
            }
            if (floatWindows.containsKey(tag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            }
            if (view == null && layoutId == 0) {
                throw new IllegalArgumentException("View has not been set!");
            }
            if (view == null) {
                // A view set directly wins; the layout id is inflated only when no view was given.
                view = DisplayUtil.inflate(activity, layoutId);
            }
            FloatWindowImpl floatWindow = new FloatWindowImpl(this);
            floatWindows.put(tag, floatWindow);
        }


    }
}
