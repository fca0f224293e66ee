package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: the task's run ended without the whole file (an
 * error after its retries); the task is paused and can be started again.
 */
public class TaskFinishedEvent {

    public final String url;
    public final String error;

    public TaskFinishedEvent(String url, String error) {
        this.url = url;
        this.error = error;
    }

    @Override
    public String toString() {
        return "TaskFinishedEvent{" + url + ", " + error + "}";
    }
}
