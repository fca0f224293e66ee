/*
 * Wraps an easydownload TaskInfo record with the text and number fields a download list shows,
 * plus a selection flag. The constructor reads the fast-download flag once from the task's JSON
 * extra data. Equality and hashing use only the task URL, so two wrappers of the same URL count as
 * one in sets and maps.
 */
package io.belnetia.pojo;

import cn.uc.android.library.easydownload.model.TaskInfo;
import com.StringDecoder;
import com.google.gson.Gson;
import io.belnetia.analytics.FetchOptions;

public class DownloadTask {
    public TaskInfo task;
    public boolean fastDownload;
    public String sizeText;
    public String progressText;
    public String remainingTimeText;
    public String speedText;
    public double progress;
    public boolean selected;

    public DownloadTask (TaskInfo item) {
        this.task = item;
        // With no extra data the flag keeps its default of false.
        if (task.extra != null) {
            Gson gson = new Gson();
            FetchOptions options = gson.fromJson(task.extra, FetchOptions.class);
            fastDownload = options.fastDownload;
        }
    }

    @Override
    public boolean equals(Object src) {
        if (!(src instanceof DownloadTask)) return false;
        // Only the URL is compared, so progress, texts and selection may differ between equal
        // tasks.
        return ((DownloadTask) src).task.url.equals(task.url);
    }

    @Override
    public int hashCode() {
        return task.url.hashCode();
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + task + StringDecoder.decode(new byte[]{}, "") + progress
                + StringDecoder.decode(new byte[]{}, "") + speedText + StringDecoder.decode(new byte[]{}, "") + remainingTimeText
                + StringDecoder.decode(new byte[]{}, "") + progressText + StringDecoder.decode(new byte[]{}, "") + sizeText
                + StringDecoder.decode(new byte[]{}, "") + selected;
    }
}
