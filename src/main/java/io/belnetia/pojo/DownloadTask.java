package io.belnetia.pojo;

import cn.uc.android.library.easydownload.b.a_2;
import com.StringDecoder;
import com.google.gson.Gson;
import io.belnetia.analytics.FetchOptions;

public class DownloadTask {
    public a_2 task;
    public boolean extra;
    public String md5;
    public String url;
    public String localPath;
    public String name;
    public double size;
    public boolean paused;

    public DownloadTask (a_2 item) {
        this.task = item;
        if (task.l != null) {
            Gson gson = new Gson();
            FetchOptions options = gson.fromJson(task.l, FetchOptions.class);
            extra = options.extra;
        }
    }

    @Override
    public boolean equals(Object src) {
        if (!(src instanceof DownloadTask)) return false;
        return ((DownloadTask) src).task.a.equals(task.a);
    }

    @Override
    public int hashCode() {
        return task.a.hashCode();
    }

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + task + StringDecoder.decode(new byte[]{}, "") + size
                + StringDecoder.decode(new byte[]{}, "") + name + StringDecoder.decode(new byte[]{}, "") + localPath
                + StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + md5
                + StringDecoder.decode(new byte[]{}, "") + paused;
    }
}
