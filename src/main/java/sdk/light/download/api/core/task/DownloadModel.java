/*
 * Holds one item's id, URL, display name, package name and the caller's extra text, all fixed at
 * construction; AnnounceDownloader builds it in put and keys its tasks by the id.
 */
package sdk.light.download.api.core.task;

/**
 * The item to download, as its caller described it.
 */
public class DownloadModel {
    public final long id;
    public final String url;
    public final String name;
    public final String packageName;
    public final String extra;

    public DownloadModel(long id, String url, String name, String packageName, String extra) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.packageName = packageName;
        this.extra = extra;
    }
}
