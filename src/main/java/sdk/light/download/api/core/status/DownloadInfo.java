package sdk.light.download.api.core.status;

import java.io.File;

/**
 * Where a download stands: its state, the file it writes and the bytes written so far.
 */
public class DownloadInfo {
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;
    public static final int PAUSED = 2;
    public static final int FAILED = 3;
    public static final int FINISHED = 4;
    public static final int INSTALLED = 5;

    public final long id;
    public final File file;
    /**
     * Volatile because the worker thread writes these fields while the main thread reads them.
     */
    public volatile int status = IDLE;
    public volatile long currentBytes;
    /**
     * -1 means the server sent no length; getPercent then stays 0.
     */
    public volatile long totalBytes = -1;

    public DownloadInfo(long id, File file) {
        this.id = id;
        this.file = file;
    }

    public int getPercent() {
        // Multiplying before dividing keeps the fraction: 32768 of 65536 bytes gives 50.
        return totalBytes > 0 ? (int) (currentBytes * 100 / totalBytes) : 0;
    }
}
