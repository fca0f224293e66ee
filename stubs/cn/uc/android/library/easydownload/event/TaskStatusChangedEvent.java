package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: the task reached a new status (finished: the whole
 * file is at filePath).
 */
public class TaskStatusChangedEvent {

    public final String url;
    public final String filePath;
    public final long downloadedBytes;

    public TaskStatusChangedEvent(String url, String filePath, long downloadedBytes) {
        this.url = url;
        this.filePath = filePath;
        this.downloadedBytes = downloadedBytes;
    }

    @Override
    public String toString() {
        return "TaskStatusChangedEvent{" + url + ", " + filePath + ", " + downloadedBytes + "}";
    }
}
