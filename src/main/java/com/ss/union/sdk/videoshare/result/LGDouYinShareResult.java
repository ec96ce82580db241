package com.ss.union.sdk.videoshare.result;

/**
 * 抖音分享结果
 */
public class LGDouYinShareResult extends LGBaseResult {
    /**
     * Whether the user stayed in the Douyin app after the share.
     */
    public boolean stayInDouYin;
}
