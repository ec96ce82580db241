/*
 * Checks how AnnounceTracker picks the promotion to show from the rows in GameLogStore, and how
 * changing a row's show count or status moves that pick.
 */
package sdk.core.game.common.data.promotion;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.model.CrossPromotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnnounceTrackerTest {

    private static CrossPromotion promotion(int recId, boolean videoDownloaded, int showCount) {
        CrossPromotion promotion = new CrossPromotion();
        promotion.setRecId(recId);
        promotion.setVideoDownload(videoDownloaded);
        promotion.setShowCount(showCount);
        return promotion;
    }

    @Test
    public void picksTheDownloadingPromotionElseTheLeastShownWithItsVideo() {
        Application app = RuntimeEnvironment.getApplication();
        GameLogStore.getInstance(app).replaceCrossPromotions(Arrays.asList(
                promotion(1, true, 5), promotion(2, true, 1), promotion(3, false, 0)));
        AnnounceTracker tracker = AnnounceTracker.getInstance(app);
        assertEquals(2, tracker.getCrossPromotion().getId());

        // Raising promotion 2 to 9 shows makes promotion 1, at 5, the least shown. Each update is
        // expected to return 1.
        assertEquals(1, tracker.updateShowCount(2, 9));
        assertEquals(1, tracker.getCrossPromotion().getId());

        // Status 1 makes promotion 3 the pick even though it has no video.
        assertEquals(1, tracker.updateStatus(3, 1));
        assertEquals(3, tracker.getCrossPromotion().getId());
    }
}
