package com.ss.union.sdk.videoshare.result;

/**
 * 录屏结果
 */
public class LGScreenRecordResult extends LGBaseResult {
    /**
     * 录屏文件，录屏结束时给出
     */
    public String videoPath;
}
