/*
 * Drives the ad manager the way a game would. It initialises the SDK, loads a full-screen video, a
 * reward video and native banners through listeners that park each loaded ad in a one-element
 * array, and then runs the main looper for a second so the loads can answer. The two videos are
 * then shown, the exit-install dialog is requested, and a load with an empty code id is tried. The
 * order matters: the show calls dereference `fullScreen[0]` and `reward[0]`, which only the load
 * callbacks fill, so the looper must run before them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.ad.LGAdManager;
import com.ss.union.sdk.ad.adapter.AdManagerImpl;
import com.ss.union.sdk.ad.dto.LGBaseConfigAdDTO;
import com.ss.union.sdk.ad.dto.LGFullScreenVideoAdDTO;
import com.ss.union.sdk.ad.dto.LGNativeBannerAdDTO;
import com.ss.union.sdk.ad.dto.LGRewardVideoAdDTO;
import com.ss.union.sdk.ad.type.LGFullScreenVideoAd;
import com.ss.union.sdk.ad.type.LGNativeAd;
import com.ss.union.sdk.ad.type.LGRewardVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * Ads: the game loads a full-screen video, a reward video and native ads, shows the videos and
 * asks for the exit-install dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

    @Test
    public void ads() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("== Ads");
        // The SDK is initialised before any ad call. The app id and channel match the ones used by
        // the other examples' init calls.
        GameSdk.getInstance().init(app, new LGConfig.Builder().appID("164970").mChannel("example_channel")
                .appName("Example Game").asyncInitAD(true).build());
        LGAdManager adManager = AdManagerImpl.getInstance();

        // A one-element array lets the anonymous listener, which can only capture effectively
        // final locals, hand the ad back to this method. It stays null if `onError` fires instead.
        final LGFullScreenVideoAd[] fullScreen = new LGFullScreenVideoAd[1];
        LGFullScreenVideoAdDTO fullScreenDTO = dto(new LGFullScreenVideoAdDTO(), app, "900000001");
        adManager.loadFullScreenVideoAd(fullScreenDTO, new LGAdManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                System.out.println("full-screen video error: " + code + " " + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(LGFullScreenVideoAd ad) {
                System.out.println("full-screen video loaded: " + ad + ", interaction " + ad.getInteractionType());
                fullScreen[0] = ad;
            }
        });
        final LGRewardVideoAd[] reward = new LGRewardVideoAd[1];
        LGRewardVideoAdDTO rewardDTO = dto(new LGRewardVideoAdDTO(), app, "900000002");
        // The reward fields are set on the DTO before the load call reads it.
        rewardDTO.userID = "player-7";
        rewardDTO.rewardName = "gold coins";
        rewardDTO.rewardAmount = 50;
        adManager.loadRewardVideoAd(rewardDTO, new LGAdManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                System.out.println("reward video error: " + code + " " + message);
            }

            @Override
            public void onRewardVideoAdLoad(LGRewardVideoAd ad) {
                System.out.println("reward video loaded: " + ad + ", interaction " + ad.getInteractionType());
                reward[0] = ad;
            }
        });
        LGNativeBannerAdDTO nativeDTO = dto(new LGNativeBannerAdDTO(), app, "900000003");
        // Three native ads are requested. `onNativeAdLoad` reads `ads.get(0)`, so an empty list
        // would throw `IndexOutOfBoundsException` there.
        nativeDTO.requestAdCount = 3;
        nativeDTO.nativeAdType = LGNativeBannerAdDTO.NativeAdType.BANNER;
        adManager.loadNativeAd(nativeDTO, new LGAdManager.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                System.out.println("native ads error: " + code + " " + message);
            }

            @Override
            public void onNativeAdLoad(List<LGNativeAd> ads) {
                System.out.println("native ads loaded: " + ads.size() + ", first interaction " + ads.get(0).getInteractionType());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // `dto()` never sets `expectedImageSize`, so whatever width and height print here were
        // written during the loads. `size()` would throw if the field were still null.
        System.out.println("image sizes set by the SDK: full-screen " + size(fullScreenDTO) + ", reward "
                + size(rewardDTO) + ", native " + size(nativeDTO));

        // The callback is set before `showFullScreenVideoAd`, so events raised while showing reach
        // it.
        fullScreen[0].setInteractionCallback(new LGFullScreenVideoAd.InteractionCallback() {
            @Override
            public void onAdShow() {
                System.out.println("full-screen video: shown");
            }

            @Override
            public void onAdVideoBarClick() {
                System.out.println("full-screen video: bar clicked");
            }

            @Override
            public void onAdClose() {
                System.out.println("full-screen video: closed");
            }

            @Override
            public void onVideoComplete() {
                System.out.println("full-screen video: complete");
            }

            @Override
            public void onSkippedVideo() {
                System.out.println("full-screen video: skipped");
            }
        });
        fullScreen[0].showFullScreenVideoAd(activity);
        reward[0].setInteractionCallback(new LGRewardVideoAd.InteractionCallback() {
            @Override
            public void onAdShow() {
                System.out.println("reward video: shown");
            }

            @Override
            public void onAdClose() {
                System.out.println("reward video: closed");
            }

            @Override
            public void onVideoComplete() {
                System.out.println("reward video: complete");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                System.out.println("reward video: reward verified " + rewardVerify + ", " + rewardAmount + " " + rewardName);
            }
        });
        reward[0].showRewardVideoAd(activity);

        // `shown` is the method's boolean return. The lambda is a separate callback that prints
        // only if the SDK calls it, and `idle()` below runs any posted main-looper task so that
        // print comes before the answer.
        boolean shown = adManager.tryShowInstallDialogWhenExit(activity,
                () -> System.out.println("exit-install callback: dialog shown"));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("exit-install dialog answer: " + shown);

        // The empty code id is expected to be rejected with `IllegalArgumentException`. That is
        // the only exception caught; any other one fails the test.
        LGFullScreenVideoAdDTO noCode = dto(new LGFullScreenVideoAdDTO(), app, "");
        try {
            adManager.loadFullScreenVideoAd(noCode, null);
        } catch (IllegalArgumentException e) {
            System.out.println("load with an empty code id: " + e);
        }
    }

    /**
     * The generic return hands back the caller's concrete DTO type, so for example
     * `rewardDTO.userID` is reachable without a cast. The same object is mutated and returned.
     */
    private static <T extends LGBaseConfigAdDTO> T dto(T dto, Application app, String codeID) {
        dto.context = app;
        dto.codeID = codeID;
        return dto;
    }

    /**
     * Formats as width "x" height; a width of 640 and a height of 320 give "640x320".
     */
    private static String size(LGBaseConfigAdDTO dto) {
        return dto.expectedImageSize.width + "x" + dto.expectedImageSize.height;
    }
}
