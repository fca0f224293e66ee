/*
 * Immutable description of one download: its URL, target file name, thread count and whether it
 * may resume. The class also exposes shared key and tag string constants, decoded once when the
 * class loads.
 */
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

    /**
     * Delegates to the four-argument constructor with resumable set to false.
     */
    public DownloadTask(String url, String fileName, int threadCount) {
        this(url, fileName, threadCount, false);
    }


    public DownloadTask(String url, String fileName, int threadCount, boolean resumable) {
        this.url = url;
        this.fileName = fileName;
        this.threadCount = threadCount;
        this.resumable = resumable;
    }
}
