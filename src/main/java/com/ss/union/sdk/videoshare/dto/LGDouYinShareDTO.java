package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;
import android.content.Context;

import com.ss.union.game.sdk.GameSdk;

import java.io.File;
import java.util.ArrayList;

/**
 * 抖音分享参数
 */
public class LGDouYinShareDTO {
    public Activity activity;
    /**
     * The game's activity that the Douyin app returns to.
     */
    public String backClassName;
    /**
     * The game's micro app shown with the videos in the Douyin app.
     */
    public String dyMicroAppInfo;
    /**
     * 待分享的视频文件
     */
    public ArrayList<String> pathList = new ArrayList<>();

    /**
     * The folder, ending with a separator, that holds the videos the SDK makes for sharing: on the
     * external storage, where the Douyin app can read them. "" before the SDK is started or when
     * it can't be made.
     */
    public static String getShareFilePath() {
        Context context = GameSdk.getInstance().getContext();
        // getExternalFilesDir gives null when shared storage is unavailable. This folder belongs
        // to the app, so writing it needs no storage permission.
        File base = context == null ? null : context.getExternalFilesDir(null);
        if (base == null) {
            return "";
        }
        File dir = new File(base, "ttgame" + File.separator + "dy_share" + File.separator + "video");
        // Made on the first call; later calls find it.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        // Ends with a separator so a file name can be appended directly, e.g. getShareFilePath() +
        // "a.mp4".
        return dir.getAbsolutePath() + File.separator;
    }
}
