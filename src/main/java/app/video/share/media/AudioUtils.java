package app.video.share.media;

public class AudioUtils {

    /**
     * The audio file's duration in ms, 0 when it can't be read.
     */
    public static int getDuration(String path) {
        // Cast to int: a value in ms fits up to about 24.8 days (Integer.MAX_VALUE ms).
        return (int) FileStats.getStat(path).duration;
    }
}
