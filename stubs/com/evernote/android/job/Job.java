// Stand-in for the app maker's job scheduler library: the work that a scheduled request runs.
package com.evernote.android.job;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/**
 * A job runs once for each time its request comes due, on a worker thread. The {@link JobCreator} that the app
 * added to the {@link JobManager} makes a new instance from the request's tag.
 */
public abstract class Job {

    public enum Result {
        /** Done. */
        SUCCESS,
        /** Failed; not tried again. */
        FAILURE,
        /** Failed; the request runs again after its back-off. */
        RESCHEDULE
    }

    private volatile Context context;
    private volatile Params params;
    private volatile boolean canceled;

    @NonNull
    @WorkerThread
    protected abstract Result onRunJob(@NonNull Params params);

    final Result runJob(Context context, Params params) {
        this.context = context;
        this.params = params;
        return onRunJob(params);
    }

    @NonNull
    protected final Context getContext() {
        return context;
    }

    @NonNull
    protected final Params getParams() {
        return params;
    }

    public final void cancel() {
        canceled = true;
    }

    protected final boolean isCanceled() {
        return canceled;
    }

    /** What the job is run with: its request's id, tag and extras. */
    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        public int getId() {
            return request.getJobId();
        }

        @NonNull
        public String getTag() {
            return request.getTag();
        }

        @NonNull
        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }

        @NonNull
        public Bundle getTransientExtras() {
            return request.getTransientExtras();
        }
    }
}
