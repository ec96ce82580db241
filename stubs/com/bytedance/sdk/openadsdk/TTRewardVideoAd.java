/*
 * Stand-in for the ad SDK's reward video ad (outside code, not this project's): showing it plays
 * it through, grants the slot's reward and tells the interaction listener.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private final int interactionType;
    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    TTRewardVideoAd(int interactionType, String rewardName, int rewardAmount) {
        this.interactionType = interactionType;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener != null) {
            listener.onAdShow();
            listener.onVideoComplete();
            // Always verified here; the real SDK can report rewardVerify false.
            listener.onRewardVerify(true, rewardAmount, rewardName);
            listener.onAdClose();
        }
    }
}
