package app.video.share.media;

import android.media.MediaMetadataRetriever;

/**
 * What a media file says of itself.
 */
public class FileStats {

    public static class Stat {
        /**
         * In ms; 0 when the file is missing or unreadable.
         */
        public long duration;
    }

    public static Stat getStat(String path) {
        Stat stat = new Stat();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A missing or unreadable file throws here and is caught below, leaving duration 0.
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // A non-numeric value throws NumberFormatException, also a RuntimeException, so
                // duration stays 0.
                stat.duration = Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            // Missing or unreadable: duration 0.
        } finally {
            try {
                // Released in every case, so the retriever's resources go even when reading
                // failed.
                retriever.release();
            } catch (Exception e) {
                // Nothing was opened.
            }
        }
        return stat;
    }
}
