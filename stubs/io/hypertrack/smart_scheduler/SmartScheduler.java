/*
 * addJob cancels any pending job with the same id, so adding it again replaces it. The id is
 * cleared before the callback runs, so the callback may add its job again.
 */
package io.hypertrack.smart_scheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Stand-in for SmartScheduler: runs each added job once after its interval, through a Handler on the
 * main looper (while the app runs); a job is removed by its id.
 */
public class SmartScheduler {

    /** Called when a job's time has come. */
    public interface JobScheduledCallback {
        void onJobScheduled(Context context, Job job);
    }

    private static SmartScheduler instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SparseArray<Runnable> pending = new SparseArray<>();

    private SmartScheduler(Context context) {
        this.context = context;
    }

    public static synchronized SmartScheduler getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new SmartScheduler(app != null ? app : context);
        }
        return instance;
    }

    public synchronized boolean addJob(Job job) {
        removeJob(job.getJobId());
        Runnable run = () -> {
            synchronized (this) {
                pending.remove(job.getJobId());
            }
            job.getJobScheduledCallback().onJobScheduled(context, job);
        };
        pending.put(job.getJobId(), run);
        handler.postDelayed(run, Math.max(0L, job.getIntervalMillis()));
        return true;
    }

    public synchronized boolean removeJob(int jobId) {
        Runnable run = pending.get(jobId);
        if (run == null) {
            return false;
        }
        handler.removeCallbacks(run);
        pending.remove(jobId);
        return true;
    }
}
