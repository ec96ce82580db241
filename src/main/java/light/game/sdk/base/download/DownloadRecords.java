package light.game.sdk.base.download;

/**
 * 下载记录: what LogStore's download_event table keeps of a download started from a promotion or
 * an announcement.
 */
public class DownloadRecords {

    /**
     * One download event. AnnounceDownloader.record leaves the fields it has no value for at 0 or
     * null.
     */
    public static class Download {
        public long id;
        public long recId;
        public long gameId;
        public String position;
        public long noticeId;
        public String packageName;
    }
}
