/*
 * Defines the ad-loading contract: each load method takes a config DTO and reports asynchronously
 * through its own listener, which receives either onError with a code and message or a load
 * callback carrying the wrapped ad or ads. The exit-install method returns a boolean at once and
 * reports the install event through its callback.
 */
package com.ss.union.sdk.ad;

import android.content.Context;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import java.util.List;

public interface LGAdManager {

    void loadFullScreenVideoAd(LGFullScreenVideoAdDTO videoDTO, FullScreenVideoAdListener listener);

    void loadNativeAd(LGNativeBannerAdDTO nativeBannerDTO, @NonNull NativeAdListener listener);

    void loadRewardVideoAd(LGRewardVideoAdDTO rewardVideoDTO, @NonNull RewardVideoAdListener listener);

    /**
     * The implementation returns the platform's own answer and forwards its exit-install event to
     * the callback.
     */
    boolean tryShowInstallDialogWhenExit(Context context, LGExitInstallCallback callback);

    interface NativeAdListener {

        /**
         * Annotated for main-thread use; full-screen and reward loads are delivered through a
         * main-looper handler, while errors are passed on directly.
         */
        @MainThread
        void onError(int code, String message);

        /**
         * Receives the whole batch from one request as a list, which may be empty.
         */
        @MainThread
        void onNativeAdLoad(List<LGNativeAd> ads);
    }

    interface RewardVideoAdListener {

        @MainThread
        void onError(int code, String message);

        @MainThread
        void onRewardVideoAdLoad(LGRewardVideoAd videoAd);

    }


    interface FullScreenVideoAdListener {

        @MainThread
        void onError(int code, String message);

        @MainThread
        void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad);

    }
}
