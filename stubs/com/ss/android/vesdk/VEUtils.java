// Stand-in for the video editing engine's file probes: reads what the video file says of itself.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class VEUtils {

    /**
     * 0 when the file is a video the engine can take, -1 when it is missing, -2 when it says no
     * duration.
     */
    public static int isCanImport(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        int[] info = new int[10];
        return getVideoFileInfo(path, info) == 0 && info[3] > 0 ? 0 : -2;
    }

    /**
     * Fills info with width, height, rotation and duration (ms); 0 on success, -1 when the file
     * can't be read.
     */
    public static int getVideoFileInfo(String path, int[] info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[0] = read(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            info[1] = read(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info[2] = read(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            info[3] = read(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing was opened.
            }
        }
    }

    private static int read(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
