package cn.uc.android.library.easydownload.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.uc.android.library.easydownload.DownloadEvents;
import cn.uc.android.library.easydownload.DownloadHistory;
import cn.uc.android.library.easydownload.DownloadService;
import cn.uc.android.library.easydownload.event.TaskCreatedEvent;
import cn.uc.android.library.easydownload.event.TaskFinishedEvent;
import cn.uc.android.library.easydownload.event.TaskPausedEvent;
import cn.uc.android.library.easydownload.event.TaskProgressEvent;
import cn.uc.android.library.easydownload.event.TaskStatusChangedEvent;
import cn.uc.android.library.easydownload.event.TaskUpdatedEvent;
import cn.uc.android.library.easydownload.model.DownloadSummary;
import cn.uc.android.library.easydownload.model.TaskInfo;
import cn.uc.android.library.easyipc.EventPublisher;
import cn.uc.android.library.easyipc.RemoteService;
import cn.uc.library.easydownload.http.OkHttpDownloadSource;
import cn.uc.library.easydownload.source.DownloadSource;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the easydownload library's download service: downloads over HTTP with OkHttp (through
 * {@link #getDownloadSource()}), at most {@link #MAX_RUNNING} at once, with pause, resume (HTTP range),
 * cancel, retries, a task limit and a summary. The tasks are kept in a JSON file in the files directory;
 * every change is published through the easyipc event publisher under the names of {@link DownloadEvents}.
 */
public abstract class DefaultDownloadService extends RemoteService implements DownloadService, DownloadHistory {

    public static final int MAX_RUNNING = 3;
    public static final int DEFAULT_RETRIES = 2;

    private static final String TAG = "DefaultDownloadService";
    private static final String STATE_FILE = "easydownload_tasks.json";
    private static final long PROGRESS_INTERVAL_MS = 500;
    private static final Pattern DISPOSITION_NAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)");

    /** Tasks by URL, oldest first. */
    private final Map<String, TaskInfo> tasks = new LinkedHashMap<>();
    private final Map<String, Worker> workers = new HashMap<>();
    private final Gson gson = new Gson();
    private ExecutorService executor;
    private DownloadSource source;
    private File stateFile;
    private boolean autoStart = true;
    private boolean resumeEnabled = true;
    private boolean userRequested;
    private int limit = Integer.MAX_VALUE;

    @Override
    public void onCreate() {
        executor = Executors.newFixedThreadPool(MAX_RUNNING, runnable -> {
            Thread thread = new Thread(runnable, "easydownload");
            thread.setDaemon(true);
            return thread;
        });
        source = getDownloadSource();
        stateFile = new File(getFilesDir(), STATE_FILE);
        loadState();
        super.onCreate();
        onDownloadServiceCreated();
    }

    /** Called once the download service is set up; subclasses set themselves up here. */
    protected void onDownloadServiceCreated() {
    }

    @Override
    public void onDestroy() {
        pauseAll();
        executor.shutdown();
        super.onDestroy();
    }

    /** The source the downloads are read from; subclasses may give their own. */
    protected DownloadSource getDownloadSource() {
        return new OkHttpDownloadSource();
    }

    /** The folder of a download whose task names no file path. */
    protected abstract File getDownloadDir();

    // ---- DownloadService (the control interface)

    @Override
    public void start(TaskInfo task) {
        boolean run;
        TaskInfo t;
        synchronized (this) {
            if (tasks.containsKey(task.url)) {
                t = null;
                run = true;
            } else {
                t = copy(task);
                if (t.id == null) {
                    t.id = t.url;
                }
                t.status = TaskInfo.STATUS_PAUSED;
                t.downloadedBytes = 0;
                tasks.put(t.url, t);
                trimToLimit();
                saveState();
                run = autoStart || userRequested;
            }
        }
        if (t != null) {
            publish(DownloadEvents.TASK_ADDED, copy(t));
        }
        if (run) {
            start(task.url, DEFAULT_RETRIES, false);
        } else {
            publishSummary();
        }
    }

    @Override
    public void start(String url, int maxRetries, boolean restart) {
        Worker worker;
        synchronized (this) {
            TaskInfo t = tasks.get(url);
            if (t == null) {
                t = new TaskInfo(url);
                t.id = url;
                tasks.put(url, t);
                trimToLimit();
                publish(DownloadEvents.TASK_ADDED, copy(t));
            }
            if (workers.containsKey(url) || (t.status == TaskInfo.STATUS_FINISHED && !restart)) {
                return;
            }
            t.status = TaskInfo.STATUS_WAITING;
            worker = new Worker(url, maxRetries, restart);
            workers.put(url, worker);
            saveState();
        }
        publish(DownloadEvents.TASK_CREATED, new TaskCreatedEvent(url));
        publishSummary();
        executor.execute(worker);
    }

    @Override
    public void pause(String url) {
        synchronized (this) {
            Worker worker = workers.get(url);
            if (worker != null) {
                // the worker reports the pause when it stops
                worker.stopped = true;
            }
        }
    }

    @Override
    public void pauseAll() {
        synchronized (this) {
            for (Worker worker : workers.values()) {
                worker.stopped = true;
            }
        }
    }

    @Override
    public void cancel(String url) {
        TaskInfo t;
        synchronized (this) {
            t = tasks.remove(url);
            Worker worker = workers.remove(url);
            if (worker != null) {
                worker.cancelled = true;
                worker.stopped = true;
            }
            saveState();
        }
        if (t == null) {
            return;
        }
        deletePartialFile(t);
        publish(DownloadEvents.TASK_REMOVED, url);
        publishSummary();
    }

    @Override
    public void cancelAll() {
        List<TaskInfo> removed;
        synchronized (this) {
            for (Worker worker : workers.values()) {
                worker.cancelled = true;
                worker.stopped = true;
            }
            workers.clear();
            removed = new ArrayList<>(tasks.values());
            tasks.clear();
            saveState();
        }
        for (TaskInfo t : removed) {
            deletePartialFile(t);
        }
        publish(DownloadEvents.TASKS_CLEARED, null);
        publishSummary();
    }

    @Override
    public void loadTasks() {
        List<TaskInfo> list = new ArrayList<>();
        synchronized (this) {
            for (TaskInfo t : tasks.values()) {
                list.add(0, copy(t));
            }
        }
        publish(DownloadEvents.TASK_LIST, list);
    }

    @Override
    public synchronized DownloadSummary getSummary() {
        DownloadSummary summary = new DownloadSummary();
        for (TaskInfo t : tasks.values()) {
            summary.totalCount++;
            if (t.status == TaskInfo.STATUS_DOWNLOADING) {
                summary.runningCount++;
            } else if (t.status == TaskInfo.STATUS_WAITING) {
                summary.waitingCount++;
            } else if (t.status == TaskInfo.STATUS_FINISHED) {
                summary.finishedCount++;
            }
        }
        return summary;
    }

    @Override
    public synchronized void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    @Override
    public synchronized void setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
    }

    @Override
    public synchronized void setLimit(int limit) {
        this.limit = limit;
        if (trimToLimit()) {
            saveState();
        }
    }

    @Override
    public synchronized void setUserRequested(boolean userRequested) {
        this.userRequested = userRequested;
    }

    // ---- the download

    private final class Worker implements Runnable {
        final String url;
        final int maxRetries;
        boolean restart;
        volatile boolean stopped;
        volatile boolean cancelled;

        Worker(String url, int maxRetries, boolean restart) {
            this.url = url;
            this.maxRetries = maxRetries;
            this.restart = restart;
        }

        @Override
        public void run() {
            String error = null;
            for (int attempt = 0; attempt <= maxRetries && !stopped; attempt++) {
                try {
                    download(this);
                    restart = false;
                    if (!stopped) {
                        finish(this, null);
                        return;
                    }
                    break;
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "download failed: " + url, e);
                    error = String.valueOf(e.getMessage());
                    restart = false;
                    if (attempt < maxRetries) {
                        sleepQuietly(1000L * (attempt + 1));
                    }
                }
            }
            finish(this, stopped ? null : error);
        }
    }

    private void download(Worker worker) throws IOException {
        TaskInfo t;
        boolean resume;
        synchronized (this) {
            t = tasks.get(worker.url);
            if (t == null || worker.stopped) {
                return;
            }
            resume = resumeEnabled && !worker.restart;
        }
        File file = TextUtils.isEmpty(t.filePath) ? null : new File(t.filePath);
        long from = 0;
        if (file != null && file.exists()) {
            if (resume) {
                from = file.length();
            } else {
                file.delete();
            }
        }
        try (Response response = source.open(worker.url, from)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("no body");
            }
            boolean append = from > 0 && response.code() == HttpURLConnection.HTTP_PARTIAL;
            long length = body.contentLength();
            long total = length < 0 ? -1 : (append ? from + length : length);
            if (file == null) {
                String name = TextUtils.isEmpty(t.fileName) ? fileNameOf(response) : t.fileName;
                file = uniqueFile(new File(getDownloadDir(), name));
            }
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            MediaType type = body.contentType();
            long downloaded = append ? from : 0;
            synchronized (this) {
                t.filePath = file.getAbsolutePath();
                t.fileName = file.getName();
                t.totalBytes = total;
                t.downloadedBytes = downloaded;
                if (TextUtils.isEmpty(t.mimeType) && type != null) {
                    t.mimeType = type.type() + "/" + type.subtype();
                }
                t.status = TaskInfo.STATUS_DOWNLOADING;
                saveState();
            }
            publish(DownloadEvents.TASK_UPDATED, new TaskUpdatedEvent(worker.url, t.fileName, total));
            publishSummary();

            byte[] buffer = new byte[16 * 1024];
            long lastTime = System.currentTimeMillis();
            long lastBytes = downloaded;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                int read;
                while (!worker.stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        long speed = (downloaded - lastBytes) * 1000 / (now - lastTime);
                        synchronized (this) {
                            t.downloadedBytes = downloaded;
                        }
                        publish(DownloadEvents.TASK_PROGRESS, new TaskProgressEvent(worker.url, downloaded, speed));
                        lastTime = now;
                        lastBytes = downloaded;
                    }
                }
            }
            synchronized (this) {
                t.downloadedBytes = downloaded;
                if (!worker.stopped && total < 0) {
                    t.totalBytes = downloaded;
                }
            }
            if (!worker.stopped && total >= 0 && downloaded < total) {
                throw new IOException("connection closed at " + downloaded + " of " + total + " bytes");
            }
        }
    }

    /** Ends a worker's run: finished (no error and not stopped), paused, or failed. */
    private void finish(Worker worker, String error) {
        TaskInfo t;
        synchronized (this) {
            if (workers.get(worker.url) == worker) {
                workers.remove(worker.url);
            }
            t = tasks.get(worker.url);
            if (t == null || worker.cancelled) {
                return;
            }
            if (!worker.stopped && error == null) {
                t.status = TaskInfo.STATUS_FINISHED;
            } else {
                t.status = TaskInfo.STATUS_PAUSED;
            }
            saveState();
        }
        if (t.status == TaskInfo.STATUS_FINISHED) {
            publish(DownloadEvents.TASK_STATUS_CHANGED,
                    new TaskStatusChangedEvent(t.url, t.filePath, t.downloadedBytes));
        } else if (worker.stopped) {
            publish(DownloadEvents.TASK_PROGRESS, new TaskProgressEvent(t.url, t.downloadedBytes, 0));
            publish(DownloadEvents.TASK_PAUSED, new TaskPausedEvent(t.url));
        } else {
            publish(DownloadEvents.TASK_FINISHED, new TaskFinishedEvent(t.url));
        }
        publishSummary();
    }

    private static String fileNameOf(Response response) {
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            Matcher m = DISPOSITION_NAME.matcher(disposition);
            if (m.find()) {
                String name = safeName(decode(m.group(1)));
                if (!name.isEmpty()) {
                    return name;
                }
            }
        }
        List<String> segments = response.request().url().pathSegments();
        String name = segments.isEmpty() ? "" : safeName(decode(segments.get(segments.size() - 1)));
        return name.isEmpty() ? "download" : name;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String safeName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
    }

    private static File uniqueFile(File file) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), base + " (" + i + ")" + ext);
            if (!candidate.exists()) {
                return candidate;
            }
        }
    }

    private static void deletePartialFile(TaskInfo t) {
        if (t.status != TaskInfo.STATUS_FINISHED && !TextUtils.isEmpty(t.filePath)) {
            new File(t.filePath).delete();
        }
    }

    private static void sleepQuietly(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- state and events

    /** Drops the oldest finished tasks beyond the limit; true when one was dropped. */
    private boolean trimToLimit() {
        boolean dropped = false;
        Iterator<TaskInfo> it = tasks.values().iterator();
        int excess = tasks.size() - limit;
        while (excess > 0 && it.hasNext()) {
            TaskInfo t = it.next();
            if (t.status == TaskInfo.STATUS_FINISHED) {
                it.remove();
                excess--;
                dropped = true;
                publish(DownloadEvents.TASK_REMOVED, t.url);
            }
        }
        return dropped;
    }

    private synchronized void loadState() {
        if (!stateFile.exists()) {
            return;
        }
        try (Reader reader = new FileReader(stateFile)) {
            List<TaskInfo> list = gson.fromJson(reader, new TypeToken<List<TaskInfo>>() { }.getType());
            if (list == null) {
                return;
            }
            for (TaskInfo t : list) {
                if (t.status == TaskInfo.STATUS_WAITING || t.status == TaskInfo.STATUS_DOWNLOADING) {
                    t.status = TaskInfo.STATUS_PAUSED;
                }
                if (!TextUtils.isEmpty(t.filePath) && t.status == TaskInfo.STATUS_PAUSED) {
                    t.downloadedBytes = new File(t.filePath).length();
                }
                tasks.put(t.url, t);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read the task list", e);
        }
    }

    private synchronized void saveState() {
        try (Writer writer = new FileWriter(stateFile)) {
            gson.toJson(new ArrayList<>(tasks.values()), writer);
        } catch (IOException e) {
            Log.w(TAG, "cannot save the task list", e);
        }
    }

    private TaskInfo copy(TaskInfo t) {
        synchronized (this) {
            return gson.fromJson(gson.toJson(t), TaskInfo.class);
        }
    }

    private void publishSummary() {
        publish(DownloadEvents.SUMMARY, getSummary());
    }

    protected void publish(String name, Object value) {
        EventPublisher.getInstance().publish(name, value);
    }
}
