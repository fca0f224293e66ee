package cn.uc.android.library.easydownload.model;

/**
 * Stand-in for the easydownload library's task model: one download, keyed by its URL.
 */
public class TaskInfo {

    public static final int STATUS_PAUSED = 0;
    public static final int STATUS_WAITING = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 3;

    /** The URL, the key of the task. */
    public String url;
    /** The task's id; the URL unless the caller sets another. */
    public String id;
    public String title;
    public String iconUrl;
    public String fileName;
    public String filePath;
    public String mimeType;
    public long totalBytes = -1;
    public long downloadedBytes;
    public int status = STATUS_PAUSED;
    /** Free data of the caller (for instance JSON), kept with the task. */
    public String extra;

    public TaskInfo() {
    }

    public TaskInfo(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TaskInfo{" + url + ", " + fileName + ", " + status + ", " + downloadedBytes + "/" + totalBytes + "}";
    }
}
