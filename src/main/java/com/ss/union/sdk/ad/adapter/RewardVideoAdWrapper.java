/*
 * Exposes a loaded SDK reward-video ad as LGRewardVideoAd. The type query maps the SDK's number
 * through InteractionType.getType. setInteractionCallback wraps the game's callback in a
 * RewardInteractionForwarder and hands it to the SDK ad. showRewardVideoAd logs, then forwards to
 * the SDK.
 */
package com.ss.union.sdk.ad.adapter;

import android.app.Activity;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import sdk.lite.core.feature.log.LightLog;

/**
 * Thin wrapper over the SDK reward ad. With a null ad, the type query returns UNKNOWN and the
 * callback setter does nothing.
 */
public class RewardVideoAdWrapper implements LGRewardVideoAd {

    private TTRewardVideoAd ad;

    RewardVideoAdWrapper(TTRewardVideoAd ad) {
        this.ad = ad;
    }

    @Override
    public LGBaseAd.InteractionType getInteractionType() {
        if (ad == null) {
            return LGBaseAd.InteractionType.UNKNOWN;
        }
        // Any SDK number not listed in InteractionType, for example 3, also comes back as UNKNOWN.
        return LGBaseAd.InteractionType.getType(ad.getInteractionType());
    }

    @Override
    public void setInteractionCallback(LGRewardVideoAd.InteractionCallback callback) {
        if (ad == null) {
            return;
        }
        ad.setRewardAdInteractionListener(new RewardInteractionForwarder(this, callback));
    }

    @Override
    @MainThread
    public void showRewardVideoAd(Activity activity) {
        // The log line is written before the show call, so it appears even when showing fails.
        LightLog.log("LightGameLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        ad.showRewardVideoAd(activity);
    }
}
