package io.hypertrack.smart_scheduler;

/**
 * Stand-in for SmartScheduler's Job: id, callback, type, tag, interval (the delay before it runs) and
 * the conditions it was given (kept with the job; this stand-in does not wait for them).
 */
public class Job {

    private final int jobId;
    private final SmartScheduler.JobScheduledCallback callback;
    private final int jobType;
    private final String tag;
    private final int requiredNetworkType;
    private final boolean requiresCharging;
    private final long intervalMillis;

    private Job(Builder builder) {
        jobId = builder.jobId;
        callback = builder.callback;
        jobType = builder.jobType;
        tag = builder.tag;
        requiredNetworkType = builder.requiredNetworkType;
        requiresCharging = builder.requiresCharging;
        intervalMillis = builder.intervalMillis;
    }

    public int getJobId() {
        return jobId;
    }

    public SmartScheduler.JobScheduledCallback getJobScheduledCallback() {
        return callback;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static class Builder {
        private final int jobId;
        private final SmartScheduler.JobScheduledCallback callback;
        private final int jobType;
        private final String tag;
        private int requiredNetworkType;
        private boolean requiresCharging;
        private long intervalMillis;

        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, int jobType, String tag) {
            this.jobId = jobId;
            this.callback = callback;
            this.jobType = jobType;
            this.tag = tag;
        }

        public Builder setRequiredNetworkType(int networkType) {
            this.requiredNetworkType = networkType;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setIntervalMillis(long intervalMillis) {
            this.intervalMillis = intervalMillis;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
