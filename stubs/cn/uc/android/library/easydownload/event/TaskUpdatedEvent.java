package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: the server answered; the task downloads into its file.
 */
public class TaskUpdatedEvent {

    public final String url;
    public final String fileName;
    public final long totalBytes;

    public TaskUpdatedEvent(String url, String fileName, long totalBytes) {
        this.url = url;
        this.fileName = fileName;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "TaskUpdatedEvent{" + url + ", " + fileName + ", " + totalBytes + "}";
    }
}
