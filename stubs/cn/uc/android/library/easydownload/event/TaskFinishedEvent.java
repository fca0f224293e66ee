package cn.uc.android.library.easydownload.event;

/**
 * Stand-in for the easydownload library's event: the task's run ended without the whole file (an
 * error after its retries); the task is paused and can be started again.
 */
public class TaskFinishedEvent {

    public final String url;

    public TaskFinishedEvent(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "TaskFinishedEvent{" + url + "}";
    }
}
