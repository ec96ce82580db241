/*
 * Runs AdManagerImpl with the SDK initialised before each test and checks what reaches the game.
 * Got records each loaded ad, and each callback as a short string. The load tests advance the
 * shadowed main looper with idleFor before reading results. Show calls and the direct listener
 * calls are checked at once, without idling.
 */
package com.ss.union.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.callback.LGExitInstallCallback;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGBaseAd;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerImplTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new test instance, and so a new Got, is made for every test, keeping recordings apart
     * while the manager itself is shared.
     */
    private final AdManagerImpl manager = AdManagerImpl.getInstance();
    private final Got got = new Got();

    @Before
    public void initSdk() {
        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("42").mChannel("ch").appName("Game").build());
    }

    @Test
    public void fullScreenVideoLoadsOnceAndShows() {
        manager.loadFullScreenVideoAd(dto(new LGFullScreenVideoAdDTO()), got);
        // Advances the main looper's clock by 1000 ms so work posted with delays up to that long
        // runs. Exactly one ad must arrive.
        idleFor(1000);
        assertEquals(1, got.ads.size());
        LGFullScreenVideoAd ad = (LGFullScreenVideoAd) got.ads.get(0);
        assertEquals(LGBaseAd.InteractionType.DOWNLOAD, ad.getInteractionType());
        ad.setInteractionCallback(got);
        // No idling after the show: all three callbacks are expected synchronously, in this order.
        ad.showFullScreenVideoAd(activity());
        assertEquals(Arrays.asList("show", "complete", "close"), got.events);
    }

    @Test
    public void rewardVideoLoadsOnceAndShowsTheReward() {
        LGRewardVideoAdDTO dto = dto(new LGRewardVideoAdDTO());
        dto.userID = "user-1";
        dto.rewardName = "coins";
        dto.rewardAmount = 5;
        manager.loadRewardVideoAd(dto, got);
        idleFor(1000);
        assertEquals(1, got.ads.size());
        LGRewardVideoAd ad = (LGRewardVideoAd) got.ads.get(0);
        ad.setInteractionCallback(got);
        ad.showRewardVideoAd(activity());
        // The reward entry carries the verify flag together with the amount and name set on the
        // dto.
        assertEquals(Arrays.asList("show", "complete", "reward true 5 coins", "close"), got.events);
    }

    @Test
    public void nativeLoadGivesTheCountAskedFor() {
        LGNativeBannerAdDTO dto = dto(new LGNativeBannerAdDTO());
        // Asks for 3 banner ads. The whole list arrives as a single entry of got.ads.
        dto.requestAdCount = 3;
        dto.nativeAdType = LGNativeBannerAdDTO.NativeAdType.BANNER;
        manager.loadNativeAd(dto, got);
        // idleFor(0) runs only work that is already due, so the native list must be posted without
        // a delay.
        idleFor(0);
        List<?> ads = (List<?>) got.ads.get(0);
        assertEquals(3, ads.size());
        assertEquals(LGBaseAd.InteractionType.DOWNLOAD, ((LGNativeAd) ads.get(0)).getInteractionType());
    }

    @Test
    public void exitInstallDialogAnswersAndItsCallbackIsOptional() {
        // Both calls report a dialog shown, but only the one with a callback records "exit
        // install", so a null callback is accepted.
        assertTrue(manager.tryShowInstallDialogWhenExit(activity(), got));
        assertTrue(manager.tryShowInstallDialogWhenExit(activity(), null));
        idleFor(0);
        assertEquals(Arrays.asList("exit install"), got.events);
    }

    @Test
    public void buildAdSlotChecksTheDtoAndWritesTheDefaultSizeBack() {
        // A null dto, and a dto with neither context nor code id, both fail before any load
        // starts. So do an empty code id and a reward dto without userID.
        assertThrows(IllegalArgumentException.class, () -> manager.loadFullScreenVideoAd(null, got));
        assertThrows(IllegalArgumentException.class, () -> manager.loadFullScreenVideoAd(new LGFullScreenVideoAdDTO(), got));
        LGFullScreenVideoAdDTO noCode = dto(new LGFullScreenVideoAdDTO());
        noCode.codeID = "";
        assertThrows(IllegalArgumentException.class, () -> manager.loadFullScreenVideoAd(noCode, got));
        assertThrows(IllegalArgumentException.class, () -> manager.loadRewardVideoAd(dto(new LGRewardVideoAdDTO()), got));

        LGFullScreenVideoAdDTO fullScreen = dto(new LGFullScreenVideoAdDTO());
        manager.loadFullScreenVideoAd(fullScreen, got);
        // assertSame checks that the load stores the class's default size object itself in the
        // dto.
        assertSame(LGFullScreenVideoAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE, fullScreen.expectedImageSize);
        LGRewardVideoAdDTO reward = dto(new LGRewardVideoAdDTO());
        reward.userID = "user-1";
        manager.loadRewardVideoAd(reward, got);
        assertSame(LGRewardVideoAdDTO.DEFAULT_EXPECTED_IMAGE_SIZE, reward.expectedImageSize);
    }

    @Test
    public void aCacheEventAfterTheFallbackDeliversNothingMore() {
        FullScreenVideoAdListenerImpl fullScreen = new FullScreenVideoAdListenerImpl(manager, got);
        RewardVideoAdListenerImpl reward = new RewardVideoAdListenerImpl(manager, got);
        // Each listener gets a null ad at load time. After 600 ms each is expected to have handed
        // one ad to the game.
        fullScreen.onFullScreenVideoAdLoad(null);
        reward.onRewardVideoAdLoad(null);
        idleFor(600);
        // The later cached events find that delivery already done and add nothing, leaving exactly
        // 2 ads.
        fullScreen.onFullScreenVideoCached();
        reward.onRewardVideoCached();
        idleFor(600);
        assertEquals(2, got.ads.size());
    }

    @Test
    public void aNullNativeListReachesTheGameEmpty() {
        new NativeAdListenerImpl(manager, got).onNativeAdLoad(null);
        // Delivered at once, without idling, as an empty list rather than null.
        assertEquals(new ArrayList<>(), got.ads.get(0));
    }

    private <T extends LGBaseConfigAdDTO> T dto(T dto) {
        // Gives a dto the context and non-empty code id that buildAdSlot requires. It returns the
        // same object with its own type, so tests can set more fields.
        dto.context = app;
        dto.codeID = "900001";
        return dto;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Records what the game's listeners and callbacks are told. */
    private static class Got implements LGAdManager.FullScreenVideoAdListener, LGAdManager.RewardVideoAdListener,
            LGAdManager.NativeAdListener, LGFullScreenVideoAd.InteractionCallback, LGRewardVideoAd.InteractionCallback,
            LGExitInstallCallback {
        /**
         * Holds ads as they are delivered: a single ad for each video load, a whole list for each
         * native load.
         */
        final List<Object> ads = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad) {
            ads.add(ad);
        }

        @Override
        public void onRewardVideoAdLoad(LGRewardVideoAd videoAd) {
            ads.add(videoAd);
        }

        @Override
        public void onNativeAdLoad(List<LGNativeAd> list) {
            ads.add(list);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdVideoBarClick() {
            events.add("bar click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onSkippedVideo() {
            events.add("skipped");
        }

        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            events.add("reward " + rewardVerify + " " + rewardAmount + " " + rewardName);
        }

        @Override
        public void onExitInstall() {
            events.add("exit install");
        }
    }
}
