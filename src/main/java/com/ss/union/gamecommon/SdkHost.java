/*
 * Lets shared SDK code ask its host for a Context, app id, channel and version values, and install
 * a list of SDK callbacks.
 */
package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.callback.SdkCallback;

import java.util.List;

public interface SdkHost {
    Context getContext();

    String getAppId();

    /**
     * 获取渠道号
     */
    String getChannel();

    int getSdkVersion();

    String getVersion();

    void setCallbacks(List<SdkCallback> callbacks, boolean append);
}
