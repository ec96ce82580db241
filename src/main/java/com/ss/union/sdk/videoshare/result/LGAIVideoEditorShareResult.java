package com.ss.union.sdk.videoshare.result;

/**
 * 智能剪辑结果
 */
public class LGAIVideoEditorShareResult extends LGBaseResult {
    /**
     * 剪辑后的视频
     */
    public String aiEditedVideoPath;
    /**
     * Whether the user stayed in the Douyin app after the share.
     */
    public boolean stayInDouYin;
}
