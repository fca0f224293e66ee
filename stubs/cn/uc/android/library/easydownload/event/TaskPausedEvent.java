package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: the task stopped at the user's request.
 */
public class TaskPausedEvent {

    public final String url;

    public TaskPausedEvent(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TaskPausedEvent{" + url + "}";
    }
}
