/*
 * The game's listener for a Douyin share: success or failure results, plus onSaveAlbum, which
 * passes an untyped ArrayList.
 */
package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGDouYinShareResult;

import java.util.ArrayList;

/**
 * 抖音分享结果回调
 */
public interface LGDouYinShareCallback {
    void onSuc(LGDouYinShareResult result);

    void onFail(LGDouYinShareResult result);

    void onSaveAlbum(ArrayList list);
}
