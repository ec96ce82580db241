package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * 录屏结果回调，在主线程回调
 */
public interface LGScreenRecordCallback {
    /**
     * The recording ended; the result holds its file.
     */
    void onSuc(LGScreenRecordResult result);

    /**
     * The result's errno and errMsg give the cause, e.g. -2004 when the user refused recording.
     */
    void onFail(LGScreenRecordResult result);
}
