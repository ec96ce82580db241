/*
 * Keeps one Task per item id in a shared map, pairing the caller's model with a live DownloadInfo
 * and the listener last bound to it. bind, startDownload and performAction read the item's state
 * and pick the next step. start hands the item to a pooled worker, which streams the HTTP body
 * into a .part file, renames it to the final .apk and offers it for install. Callers and workers
 * coordinate through the task's run counter: start, pause and cancel bump it, and a worker holding
 * an older number stops. Listener callbacks are all posted to the main handler, and while active a
 * broadcast receiver marks installed packages.
 */
package sdk.light.union.common.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.ss.union.gamecommon.util.CommonUtils;
import com.ss.union.gamecommon.applog.GameLogStore;
import com.ss.union.gamecommon.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import light.game.sdk.base.download.DownloadRecords;
import sdk.light.download.api.core.status.DownloadInfo;
import sdk.light.download.api.core.task.DownloadCause;
import sdk.light.download.api.core.task.DownloadListener;
import sdk.light.download.api.core.task.DownloadModel;

/**
 * Downloads files (the announced update, the promoted game) over HTTP into the app's files
 * folder, one worker thread per download, and tells each item's bound listener on the main thread.
 * A finished file is offered to the system installer; an installed package is seen while active.
 */
public class AnnounceDownloader {
    private static final String TAG = "AnnounceDownloader";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static AnnounceDownloader instance;

    /**
     * Keyed by item id. It is a ConcurrentHashMap because workers read it, to tell a pause from a
     * cancel, while callers add and remove tasks.
     */
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * This is the application context saved by the latest put or setActive. record, install, the
     * launch in performAction and isInstalled all use it, so one of those calls must run first.
     */
    private Context context;
    private BroadcastReceiver packageReceiver;
    // The context the receiver is registered on, which is where it is unregistered.
    private Context receiverContext;

    private static final class Task {
        final DownloadModel model;
        final DownloadInfo info;
        /**
         * Only the last bound listener hears about the item. notify reads this field at delivery,
         * so once cancel sets it to null, anything still queued is dropped.
         */
        volatile DownloadListener listener;
        // Each start, pause and cancel moves it on; a worker started under an older run stops.
        volatile int run;

        Task(DownloadModel model, DownloadInfo info) {
            this.model = model;
            this.info = info;
        }
    }

    public static synchronized AnnounceDownloader getInstance() {
        if (instance == null) {
            instance = new AnnounceDownloader();
        }
        return instance;
    }

    /**
     * Binds the listener to the item and starts its download unless it is running or done. A start
     * is recorded as a download event.
     */
    public void startDownload(Activity activity, long id, String url, String name, String packageName, String extra, DownloadListener listener) {
        Task task = put(activity, id, url, packageName, name, extra, listener);
        // A finished file is only reported again and never downloaded twice; an ACTIVE item just
        // gets the new listener.
        if (task.info.status == DownloadInfo.FINISHED) {
            notify(task, DownloadInfo.FINISHED);
        } else if (task.info.status != DownloadInfo.ACTIVE) {
            // Idle, paused, failed and installed items are recorded and started; this record
            // carries no rec, game or notice id.
            record(id, 0, 0, 0, null, packageName);
            start(task);
        }
    }

    /**
     * While an activity is attached, package installs are watched.
     */
    public void attach(Activity activity, boolean attached) {
        setActive(activity, attached);
    }

    /**
     * Binds the listener to the item and tells it where the item stands: installed, downloaded,
     * running or idle.
     */
    public void bind(Context context, long id, String url, String packageName, String name, String extra, DownloadListener listener) {
        Task task = put(context, id, url, packageName, name, extra, listener);
        // A running download keeps its state. Any other item whose package is on the device is
        // reported as installed, even when it has a finished file.
        if (task.info.status != DownloadInfo.ACTIVE && isInstalled(packageName)) {
            task.info.status = DownloadInfo.INSTALLED;
        }
        notify(task, task.info.status);
    }

    /**
     * Watches package installs (to report onInstalled) while active.
     */
    public synchronized void setActive(Context context, boolean active) {
        // Stored even when nothing is registered, so later records and installs have a context.
        this.context = context.getApplicationContext();
        if (active && packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onPackageAdded(intent.getData() == null ? null : intent.getData().getSchemeSpecificPart());
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // PACKAGE_ADDED carries a package: URI, so the filter needs that scheme to match; the
            // URI's scheme-specific part is the package name.
            filter.addDataScheme("package");
            receiverContext = this.context;
            receiverContext.registerReceiver(packageReceiver, filter);
        } else if (!active && packageReceiver != null) {
            receiverContext.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * A click on the item: start, pause, resume, install or open, as its state calls for.
     */
    public void performAction(long id, int actionType, long recId, long gameId, String position, String packageName) {
        Task task = tasks.get(id);
        Logger.d(TAG, "performAction id=" + id + " actionType=" + actionType);
        if (task == null) {
            return;
        }
        // actionType is only logged; the branch comes from the item's own state.
        switch (task.info.status) {
            case DownloadInfo.ACTIVE:
                // Pausing bumps run, so the worker stops before its next read. It keeps the .part
                // file because the task stays in the map.
                task.run++;
                task.info.status = DownloadInfo.PAUSED;
                notify(task, DownloadInfo.PAUSED);
                break;
            case DownloadInfo.FINISHED:
                install(task);
                break;
            case DownloadInfo.INSTALLED:
                // An installed item opens its app; with no launch intent, the click does nothing.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(task.model.packageName);
                if (launch != null) {
                    context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            default:
                // Idle, paused and failed items start here; a paused one resumes from its .part
                // file.
                record(id, recId, gameId, 0, position, packageName);
                start(task);
        }
    }

    /**
     * The user took up the item's offer (the update button): recorded as a download event.
     */
    public void handleClick(long id, String label, long recId, long noticeId, String position, String packageName) {
        Logger.d(TAG, "handleClick id=" + id + " label=" + label);
        record(id, recId, 0, noticeId, position, packageName);
    }

    /**
     * Stops the item's download, drops its unfinished file and unbinds its listener.
     */
    public void cancel(long id) {
        // The task is removed before run is bumped. The worker, on seeing a newer run, then finds
        // the map no longer holds its task and deletes the part file too.
        Task task = tasks.remove(id);
        if (task != null) {
            task.listener = null;
            task.run++;
            partFile(task).delete();
        }
    }

    private void record(long id, long recId, long gameId, long noticeId, String position, String packageName) {
        DownloadRecords.Download download = new DownloadRecords.Download();
        download.id = id;
        download.recId = recId;
        download.gameId = gameId;
        download.noticeId = noticeId;
        download.position = position;
        download.packageName = packageName;
        GameLogStore.getInstance(context).insertDownloadEvent(download);
    }

    private Task put(Context context, long id, String url, String packageName, String name, String extra, DownloadListener listener) {
        this.context = context.getApplicationContext();
        Task task = tasks.get(id);
        // A task is reused only for the same URL; a new URL gets a fresh task, info and state
        // under the same id.
        if (task == null || !task.model.url.equals(url)) {
            File file = new File(new File(this.context.getFilesDir(), "downloads"), id + ".apk");
            task = new Task(new DownloadModel(id, url, name, packageName, extra), new DownloadInfo(id, file));
            // Only a completed download is renamed to this name, so an existing file counts as
            // finished with all its bytes. Example: id 42 writes downloads/42.apk.part while
            // running and downloads/42.apk when done.
            if (file.exists()) {
                task.info.status = DownloadInfo.FINISHED;
                task.info.currentBytes = task.info.totalBytes = file.length();
            }
            tasks.put(id, task);
        }
        task.listener = listener;
        return task;
    }

    private void start(final Task task) {
        // The new run number is captured before the worker starts; any later pause or cancel makes
        // it stale.
        final int run = ++task.run;
        task.info.status = DownloadInfo.ACTIVE;
        // The cause is RESUME when a .part file already holds bytes; whether the server honours
        // the range is known only inside download.
        final DownloadCause cause = partFile(task).length() > 0 ? DownloadCause.RESUME : DownloadCause.NEW;
        // Posted before the worker is queued, so onDownloadStart reaches the listener ahead of any
        // state that worker posts.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = task.listener;
                if (listener != null) {
                    listener.onDownloadStart(task.model, cause);
                }
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(task, run);
            }
        });
    }

    /**
     * Runs on the worker. A file left by a pause goes on from its end when the server answers the
     * range with 206; otherwise it is written again from the start.
     */
    private void download(Task task, int run) {
        DownloadInfo info = task.info;
        File part = partFile(task);
        HttpURLConnection connection = null;
        try {
            part.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(task.model.url).openConnection();
            long offset = part.length();
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // Any 4xx or 5xx answer fails the download through the catch below.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + task.model.url);
            }
            // Only 206 appends. A 200 answer to the range is the whole file, so the part is
            // overwritten and counting starts at 0.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            info.currentBytes = append ? offset : 0;
            long length = connection.getContentLengthLong();
            // Example: a 40000-byte part answered with 206 and length 25536 gives a total of
            // 65536, and the percent begins at 61. An unknown length leaves -1, and getPercent
            // then stays 0.
            info.totalBytes = length < 0 ? -1 : info.currentBytes + length;
            int percent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, append)) {
                byte[] buffer = new byte[8192];
                int count;
                // run is checked before each read, so after a pause or cancel the loop stops once
                // the buffer in hand is written.
                while (task.run == run && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    info.currentBytes += count;
                    // Notifies only when the whole percent changes, so at most once per percent
                    // point. With an unknown length it notifies just once, as -1 turns to 0.
                    if (info.getPercent() != percent) {
                        percent = info.getPercent();
                        notify(task, DownloadInfo.ACTIVE);
                    }
                }
            }
            if (task.run != run) {
                // Paused (the file stays for the resume) or cancelled.
                if (tasks.get(info.id) != task) {
                    part.delete();
                }
                return;
            }
            // Renaming only on completion keeps the final name for whole files, which put relies
            // on to mark an item finished.
            if (!part.renameTo(info.file)) {
                throw new IOException("cannot move " + part + " to " + info.file);
            }
            info.status = DownloadInfo.FINISHED;
            install(task);
            notify(task, DownloadInfo.FINISHED);
        } catch (IOException e) {
            Logger.w(TAG, "download " + info.id + " failed: " + e);
            // A failure leaves the .part file in place, so a later start resumes from it.
            info.status = DownloadInfo.FAILED;
            notify(task, DownloadInfo.FAILED);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Offers the finished file to the system installer.
     */
    private void install(Task task) {
        // The authority is the app's package name plus .downloads; FileProvider needs a provider
        // declared with that authority whose paths cover files/downloads.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".downloads", task.info.file);
        // The read grant lets the installer open the content URI. NEW_TASK is needed because
        // context is the application context.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, APK_TYPE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private void onPackageAdded(String packageName) {
        for (Task task : tasks.values()) {
            // Every task for the package is marked; a null package from the broadcast matches
            // none.
            if (task.model.packageName != null && task.model.packageName.equals(packageName)) {
                task.info.status = DownloadInfo.INSTALLED;
                notify(task, DownloadInfo.INSTALLED);
            }
        }
    }

    private boolean isInstalled(String packageName) {
        return CommonUtils.isAppInstalled(context, packageName);
    }

    private static File partFile(Task task) {
        return new File(task.info.file.getPath() + ".part");
    }

    /**
     * Tells the listener bound at delivery time, on the main thread, that the item is in this state.
     */
    private void notify(final Task task, final int status) {
        // The percent is taken now, at posting. The DownloadInfo passed on is the live object,
        // which may have moved on by delivery.
        final int percent = task.info.getPercent();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener = task.listener;
                if (listener == null) {
                    return;
                }
                // IDLE and any unlisted state fall through to onIdle.
                switch (status) {
                    case DownloadInfo.ACTIVE:
                        listener.onDownloadActive(task.info, percent);
                        break;
                    case DownloadInfo.PAUSED:
                        listener.onDownloadPaused(task.info, percent);
                        break;
                    case DownloadInfo.FAILED:
                        listener.onDownloadFailed(task.info);
                        break;
                    case DownloadInfo.FINISHED:
                        listener.onDownloadFinished(task.info);
                        break;
                    case DownloadInfo.INSTALLED:
                        listener.onInstalled(task.info);
                        break;
                    default:
                        listener.onIdle();
                }
            }
        });
    }
}
