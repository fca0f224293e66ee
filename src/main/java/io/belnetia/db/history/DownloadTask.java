package io.belnetia.db.history;

import com.StringDecoder;

public class DownloadTask {

    public static final String KEY_NAME = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_VALUE = StringDecoder.decode(new byte[]{}, "");

    public static final String TAG_PRIMARY = StringDecoder.decode(new byte[]{}, "");
    public static final String TAG_SECONDARY = StringDecoder.decode(new byte[]{}, "");

    public final String fileName;

    public final String url;

    public final int threadCount;

    public final boolean resumable;

    public DownloadTask(String str, String str2, int i) {
        this(str, str2, i, false);
    }


    public DownloadTask(String str, String str2, int i, boolean z) {
        this.url = str;
        this.fileName = str2;
        this.threadCount = i;
        this.resumable = z;
    }
}
