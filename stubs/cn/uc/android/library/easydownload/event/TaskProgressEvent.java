package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: bytes downloaded so far and the speed in bytes/s.
 */
public class TaskProgressEvent {

    public final String url;
    public final long downloadedBytes;
    public final long speed;

    public TaskProgressEvent(String url, long downloadedBytes, long speed) {
        this.url = url;
        this.downloadedBytes = downloadedBytes;
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "TaskProgressEvent{" + url + ", " + downloadedBytes + ", " + speed + "}";
    }
}
