package io.hypertrack.smart_scheduler;

/**
 * Stand-in for SmartScheduler's Job: id, callback and interval (the delay before it runs). The type, tag
 * and conditions that the builder is given are not kept; this stand-in does not wait for them.
 */
public class Job {

    private final int jobId;
    private final SmartScheduler.JobScheduledCallback callback;
    private final long intervalMillis;

    private Job(Builder builder) {
        jobId = builder.jobId;
        callback = builder.callback;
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
        /**
         * Left at 0 unless setIntervalMillis is called, so such a job runs at once.
         */
        private long intervalMillis;

        public Builder(int jobId, SmartScheduler.JobScheduledCallback callback, int jobType, String tag) {
            this.jobId = jobId;
            this.callback = callback;
        }

        public Builder setRequiredNetworkType(int networkType) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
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
