/*
 * Starts downloads for one stream of an ExtractResult, keyed by that stream's first URL. It
 * records every started URL, and separately the accelerated ones. download and accelerate share
 * enqueue and differ only in whether options are serialized into the task. The sets are guarded by
 * the instance lock, held only in memory, and only ever grow.
 */
package io.belnetia.analytics;

import android.content.Context;

import cn.uc.android.library.easydownload.model.TaskInfo;

import com.fensadex.ExtractResult;
import com.google.gson.Gson;

import io.belnetia.download.DownloadManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands the videos of an extraction result to the download service, as a plain download or as an
 * accelerated one (its FetchOptions kept with the task), and remembers which URLs it handed over.
 */
public class AccelerationManager {

    /**
     * Null until init runs, so getInstance before init returns null.
     */
    private static AccelerationManager instance;

    private final Set<String> downloadedUrls = new HashSet<>();
    private final Set<String> acceleratedUrls = new HashSet<>();

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new AccelerationManager();
        }
    }

    public static AccelerationManager getInstance() {
        return instance;
    }

    /** Downloads the video at index of the result. */
    public void download(ExtractResult result, int index) {
        enqueue(result, index, null);
    }

    /** Downloads the video at index of the result with the acceleration options. */
    public void accelerate(ExtractResult result, int index, FetchOptions options) {
        enqueue(result, index, options);
    }

    private synchronized void enqueue(ExtractResult result, int index, FetchOptions options) {
        // The index must be valid and the stream's urls non-empty, or this throws before anything
        // is recorded. The first URL is both the download address and the key in the sets.
        TaskInfo task = new TaskInfo(result.items.get(index).getUrls()[0]);
        task.title = result.title;
        task.iconUrl = result.version;
        if (options != null) {
            // The options travel with the task as a JSON string, so the download side can read
            // them back.
            task.extra = new Gson().toJson(options);
            acceleratedUrls.add(task.url);
        }
        // Accelerated downloads are recorded here too, so isDownloaded is true for both kinds.
        downloadedUrls.add(task.url);
        DownloadManager.getDownloadService().start(task);
    }

    /** Whether the video at index of the result was handed to the download service. */
    public synchronized boolean isDownloaded(ExtractResult result, int index) {
        // A null result gives false. A non-null result with a bad index throws, as in enqueue.
        return result != null && downloadedUrls.contains(result.items.get(index).getUrls()[0]);
    }

    /** Whether the download of the URL was started as an accelerated one. */
    public synchronized boolean isAccelerating(String url) {
        return acceleratedUrls.contains(url);
    }
}
