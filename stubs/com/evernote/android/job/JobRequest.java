// Stand-in for the app maker's job scheduler library: a job waiting to run, built from a tag and a time window.
package com.evernote.android.job;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * A request to run the job for {@link #getTag()} once, between {@code startMs} and {@code endMs} from when it is
 * scheduled. This scheduler runs it at the start of its window, once its network need is met.
 */
public final class JobRequest {

    public enum NetworkType {
        /** No network needed. */
        ANY,
        /** Any connected network. */
        CONNECTED,
        /** A network that isn't metered. */
        UNMETERED
    }

    static final long DEFAULT_BACKOFF_MS = 30_000L;

    private final Builder builder;
    private int jobId;
    private int failureCount;

    private JobRequest(Builder builder) {
        this.builder = builder;
    }

    /** Hands the request to the {@link JobManager}; returns its job id. */
    public int schedule() {
        JobManager.instance().schedule(this);
        return jobId;
    }

    public int getJobId() {
        return jobId;
    }

    void setJobId(int jobId) {
        this.jobId = jobId;
    }

    @NonNull
    public String getTag() {
        return builder.tag;
    }

    @NonNull
    public PersistableBundleCompat getExtras() {
        return builder.extras;
    }

    @NonNull
    public Bundle getTransientExtras() {
        return builder.transientExtras;
    }

    long getStartMs() {
        return builder.startMs;
    }

    @NonNull
    NetworkType requiredNetworkType() {
        return builder.networkType;
    }

    /** The wait before the next try after a failure: the back-off doubles with each one. */
    long nextBackoffMs() {
        failureCount++;
        return DEFAULT_BACKOFF_MS << Math.min(failureCount - 1, 10);
    }

    @Override
    public String toString() {
        return "request{id=" + jobId + ", tag=" + builder.tag + '}';
    }

    public static final class Builder {
        private final String tag;
        private long startMs;
        private NetworkType networkType = NetworkType.ANY;
        private PersistableBundleCompat extras = new PersistableBundleCompat();
        private Bundle transientExtras = Bundle.EMPTY;

        public Builder(@NonNull String tag) {
            this.tag = tag;
        }

        /** The job may run from {@code startMs} to {@code endMs} after it is scheduled. */
        public Builder setExecutionWindow(long startMs, long endMs) {
            if (startMs < 0 || endMs < startMs) {
                throw new IllegalArgumentException("bad window " + startMs + ".." + endMs);
            }
            this.startMs = startMs;
            return this;
        }

        /** The job runs {@code exactInMs} after it is scheduled. */
        public Builder setExact(long exactInMs) {
            return setExecutionWindow(exactInMs, exactInMs);
        }

        public Builder setExtras(@NonNull PersistableBundleCompat extras) {
            this.extras = new PersistableBundleCompat(extras);
            return this;
        }

        /** Extras that only live as long as the process, such as an Intent. */
        public Builder setTransientExtras(@NonNull Bundle extras) {
            this.transientExtras = new Bundle(extras);
            return this;
        }

        public Builder setRequiredNetworkType(@NonNull NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
