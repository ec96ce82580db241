package sdk.light.download.api.core.task;

/**
 * Why a download starts: a new download from the first byte, or a paused one going on.
 */
public enum DownloadCause {
    NEW,
    /**
     * Chosen by AnnounceDownloader when a non-empty .part file is there at start.
     */
    RESUME
}
