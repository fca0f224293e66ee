package cn.uc.android.library.easydownload;

/**
 * Stand-in for the easydownload library's event names: what {@code DefaultDownloadService} publishes
 * through the easyipc event publisher, and the type of each event's value.
 */
public final class DownloadEvents {

    /** List&lt;TaskInfo&gt;, newest first: the answer to {@link DownloadService#loadTasks()}. */
    public static final String TASK_LIST = "easydownload.task_list";
    /** TaskInfo: a new task. */
    public static final String TASK_ADDED = "easydownload.task_added";
    /** String (the URL): a task was removed. */
    public static final String TASK_REMOVED = "easydownload.task_removed";
    /** null: every task was removed. */
    public static final String TASKS_CLEARED = "easydownload.tasks_cleared";
    /** TaskCreatedEvent. */
    public static final String TASK_CREATED = "easydownload.task_created";
    /** TaskUpdatedEvent. */
    public static final String TASK_UPDATED = "easydownload.task_updated";
    /** TaskProgressEvent. */
    public static final String TASK_PROGRESS = "easydownload.task_progress";
    /** TaskStatusChangedEvent. */
    public static final String TASK_STATUS_CHANGED = "easydownload.task_status_changed";
    /** TaskPausedEvent. */
    public static final String TASK_PAUSED = "easydownload.task_paused";
    /** TaskFinishedEvent. */
    public static final String TASK_FINISHED = "easydownload.task_finished";
    /** DownloadSummary: the counts changed. */
    public static final String SUMMARY = "easydownload.summary";

    private DownloadEvents() {
    }
}
