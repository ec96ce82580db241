/*
 * A loaded reward-video ad. The game sets an interaction callback, then shows the ad from the main
 * thread; onRewardVerify reports whether a reward was earned and which one.
 */
package com.ss.union.sdk.ad.type;

import android.app.Activity;

import androidx.annotation.MainThread;

public interface LGRewardVideoAd extends LGBaseAd {

    void setInteractionCallback(InteractionCallback callback);

    @MainThread
    void showRewardVideoAd(Activity activity);

    interface InteractionCallback {

        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }
}
