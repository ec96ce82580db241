/*
 * The game's listener for a smart-edit job: progress updates while editing, then a success or
 * failure result whose errno says why.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGAIVideoEditorShareResult;

/**
 * 智能剪辑结果回调，在主线程回调
 */
public interface LGAIVideoEditorShareCallback {
    void onSuc(LGAIVideoEditorShareResult result);

    void onFail(LGAIVideoEditorShareResult result);

    /**
     * @param progress 0 to 100
     */
    void onEditingProgress(int progress);
}
