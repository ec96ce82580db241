/*
 * share keeps the callback and DTO, which later stay readable through the getters. It then checks
 * that the app is installed and that every path exists, and starts an ACTION_SEND_MULTIPLE intent.
 * Each call answers the callback exactly once: onSuc with errno 0 and stayInDouYin set, or onFail
 * through fail. release drops the activity, callback and DTO.
 */
package app.video.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.sdk.videoshare.callback.LGDouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.LGDouYinShareDTO;
import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

/**
 * Hands videos to the Douyin app: an intent to its package with the files' paths, the game's
 * activity to return to and its micro app. The callback answers once the app has them, or with
 * -4001 when the app is missing and -4002 when a file is.
 */
class DouyinSharer {
    /**
     * Used both for the install check and as the intent's target package.
     */
    static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    static final String EXTRA_PATHS = "share_video_paths";
    static final String EXTRA_BACK_CLASS = "share_back_class";
    static final String EXTRA_CALLER_PACKAGE = "share_caller_package";
    static final String EXTRA_MICRO_APP = "share_micro_app";

    private Activity activity;
    private LGDouYinShareCallback callback;
    private LGDouYinShareDTO dto;

    DouyinSharer(Activity activity) {
        this.activity = activity;
    }

    static boolean isAvailable(Context context) {
        return CommonUtils.isAppInstalled(context, DOUYIN_PACKAGE);
    }

    /**
     * The callback and DTO are stored before any check, so a failed share still leaves them in
     * getShareCallback and getShareDto until release.
     */
    void share(LGDouYinShareCallback callback, LGDouYinShareDTO dto) {
        this.callback = callback;
        this.dto = dto;
        LGDouYinShareResult result = new LGDouYinShareResult();
        // When the app is absent this answers -4001 before any path is examined.
        if (!isAvailable(activity)) {
            fail(result, -4001);
            return;
        }
        // Stops at the first missing file: with [a.mp4, b.mp4] and b missing, errno is -4002 and
        // no intent is sent; an empty pathList passes.
        for (String path : dto.pathList) {
            if (!FileUtils.exists(path)) {
                fail(result, -4002);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setPackage(DOUYIN_PACKAGE)
                .setType("video/*")
                .putStringArrayListExtra(EXTRA_PATHS, dto.pathList)
                .putExtra(EXTRA_BACK_CLASS, dto.backClassName)
                .putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName())
                .putExtra(EXTRA_MICRO_APP, dto.dyMicroAppInfo);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(result, -4001);
            return;
        }
        // The user is in the Douyin app now.
        result.stayInDouYin = true;
        result.setErrno(0);
        result.setErrMsg("已分享到抖音");
        callback.onSuc(result);
    }

    /**
     * Only the errno is set on the result before onFail.
     */
    private void fail(LGDouYinShareResult result, int errno) {
        result.setErrno(errno);
        callback.onFail(result);
    }

    /**
     * share needs the activity, so it must not be called after release.
     */
    void release() {
        activity = null;
        callback = null;
        dto = null;
    }

    LGDouYinShareDTO getShareDto() {
        return dto;
    }

    LGDouYinShareCallback getShareCallback() {
        return callback;
    }
}
