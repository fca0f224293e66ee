package cn.uc.android.library.easydownload;

import cn.uc.android.library.easydownload.model.DownloadSummary;
import cn.uc.android.library.easydownload.model.TaskInfo;

/**
 * Stand-in for the easydownload library's control interface of the download service (what a client
 * gets for it through easyipc). Changes are reported as the events of {@link DownloadEvents}.
 */
public interface DownloadService {

    /** Adds the task (url, and optionally title, iconUrl, fileName, filePath, mimeType, extra) and starts it
     * when auto start or the user-requested flag is on; a known URL is started again. */
    void start(TaskInfo task);

    /** Starts (or resumes) the task of the URL, adding it when unknown; on failure it is tried again up to
     * maxRetries times; restart drops what was downloaded before. */
    void start(String url, int maxRetries, boolean restart);

    void pause(String url);

    void pauseAll();

    /** Removes the task; an unfinished file is deleted, a finished one is kept. */
    void cancel(String url);

    void cancelAll();

    /** Publishes the task list ({@link DownloadEvents#TASK_LIST}). */
    void loadTasks();

    DownloadSummary getSummary();

    /** Auto start: new tasks start at once. */
    void setAutoStart(boolean autoStart);

    /** Resume: a resumed task continues its partial file with an HTTP range request. */
    void setResumeEnabled(boolean resumeEnabled);

    /** The most tasks kept: beyond it the oldest finished tasks are dropped from the list. */
    void setLimit(int limit);

    /** The user asked for downloads: new tasks start at once even when auto start is off. */
    void setUserRequested(boolean userRequested);
}
