package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: the task was queued to run.
 */
public class TaskCreatedEvent {

    public final String url;

    public TaskCreatedEvent(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TaskCreatedEvent{" + url + "}";
    }
}
