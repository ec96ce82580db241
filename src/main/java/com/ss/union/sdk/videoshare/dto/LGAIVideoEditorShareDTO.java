package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

/**
 * 智能剪辑参数
 */
public class LGAIVideoEditorShareDTO {
    public Activity activity;
    /**
     * 待剪辑的视频
     */
    public String inputVideoPath;
    /**
     * 剪辑完成后分享到抖音
     */
    public boolean dyShareAfterEditedVideo;
    /**
     * The game's activity that the Douyin app returns to.
     */
    public String backClassName;
    /**
     * The game's micro app shown with the video in the Douyin app.
     */
    public String dyMicroAppInfo;
}
