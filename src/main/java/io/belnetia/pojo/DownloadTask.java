package io.belnetia.pojo;

import cn.uc.android.library.easydownload.model.TaskInfo;
import com.StringDecoder;
import com.google.gson.Gson;
import io.belnetia.analytics.FetchOptions;

public class DownloadTask {
    public TaskInfo task;
    public boolean extra;
    public String md5;
    public String url;
    public String localPath;
    public String name;
    public double size;
    public boolean paused;

    public DownloadTask (TaskInfo item) {
        this.task = item;
        if (task.extra != null) {
            Gson gson = new Gson();
            FetchOptions options = gson.fromJson(task.extra, FetchOptions.class);
            extra = options.fastDownload;
        }
    }

    @Override
    public boolean equals(Object src) {
        if (!(src instanceof DownloadTask)) return false;
        return ((DownloadTask) src).task.url.equals(task.url);
    }

    @Override
    public int hashCode() {
        return task.url.hashCode();
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + task + StringDecoder.decode(new byte[]{}, "") + size
                + StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + localPath
                + StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + md5
                + StringDecoder.decode(new byte[]{}, "") + paused;
    }
}
