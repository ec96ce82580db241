package sdk.core.game.common.data.promotion;

import android.content.Context;

import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.applog.LogStore;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.login.sdk.model.AnnounceInfo;

/**
 * The records behind announcements and cross promotions, kept in the SDK's LogStore.
 */
public class AnnounceTracker {
    private static AnnounceTracker instance;
    private final LogStore store;

    private AnnounceTracker(LogStore store) {
        this.store = store;
    }

    /**
     * Synchronized so concurrent callers share one instance per store.
     */
    public static synchronized AnnounceTracker getInstance(Context context) {
        LogStore store = GameLogStore.getInstance(context);
        // Rebuilt whenever GameLogStore hands back another store, so records never go to a store
        // that is no longer current.
        if (instance == null || instance.store != store) {
            instance = new AnnounceTracker(store);
        }
        return instance;
    }

    /**
     * Notes that the announcement was shown now.
     */
    public void record(AnnounceInfo announce) {
        store.insertAnnounce(announce);
    }

    /**
     * The promotion to show: one being downloaded first, else the least shown with its video
     * downloaded; null when there is none.
     */
    public CrossPromotion getCrossPromotion() {
        return store.getDownloadingCrossPromotion();
    }

    /**
     * Stores the promotion's download state (1 started, 3 finished); returns the rows changed.
     */
    public int updateStatus(int recId, int status) {
        return store.updateStartDownload(recId, status);
    }

    /**
     * Sets the stored show count to the value given, not an increment.
     */
    public int updateShowCount(int recId, int showCount) {
        return store.updateShowCount(recId, showCount);
    }

    /**
     * Drops the promotion, unless it is the last one with its video downloaded; returns the rows
     * deleted.
     */
    public int delete(int recId) {
        // The result can be 0 when the row is the last promotion with its video downloaded.
        return store.removeDuplicateCrossPromotion(recId);
    }
}
