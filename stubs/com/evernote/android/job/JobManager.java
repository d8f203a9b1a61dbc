// Stand-in for the app maker's job scheduler library: keeps the pending requests and runs each job when it is due.
package com.evernote.android.job;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Waits on the main looper until a request's window opens, asks the app's {@link JobCreator}s for the job of its tag
 * and runs it on a worker thread. A job that answers {@link Job.Result#RESCHEDULE}, or whose network isn't there,
 * is tried again after a back-off. Requests live as long as the process.
 */
public final class JobManager {

    private static final long NETWORK_RETRY_MS = 60_000L;
    private static volatile JobManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Map<Integer, JobRequest> pending = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private JobManager(Context context) {
        this.context = context;
    }

    public static JobManager create(@NonNull Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public static JobManager instance() {
        JobManager manager = instance;
        if (manager == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return manager;
    }

    public void addJobCreator(@NonNull JobCreator creator) {
        creators.add(creator);
    }

    void schedule(@NonNull JobRequest request) {
        synchronized (pending) {
            request.setJobId(nextId.getAndIncrement());
            pending.put(request.getJobId(), request);
        }
        JobConfig.log(Log.DEBUG, "schedule " + request + " in " + request.getStartMs() + " ms", null);
        post(request, request.getStartMs());
    }

    @Nullable
    public JobRequest getJobRequest(int jobId) {
        synchronized (pending) {
            return pending.get(jobId);
        }
    }

    @NonNull
    public Set<JobRequest> getAllJobRequestsForTag(@NonNull String tag) {
        Set<JobRequest> result = new HashSet<>();
        synchronized (pending) {
            for (JobRequest request : pending.values()) {
                if (tag.equals(request.getTag())) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    /** Cancels the request with this id, if it hasn't run yet. */
    public boolean cancel(int jobId) {
        JobRequest request;
        synchronized (pending) {
            request = pending.remove(jobId);
        }
        if (request == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(request);
        JobConfig.log(Log.DEBUG, "cancel " + request, null);
        return true;
    }

    /** Cancels every pending request of the tag; returns how many there were. */
    public int cancelAllForTag(@NonNull String tag) {
        int count = 0;
        for (JobRequest request : getAllJobRequestsForTag(tag)) {
            if (cancel(request.getJobId())) {
                count++;
            }
        }
        return count;
    }

    public int cancelAll() {
        List<Integer> ids;
        synchronized (pending) {
            ids = new ArrayList<>(pending.keySet());
        }
        int count = 0;
        for (int id : ids) {
            if (cancel(id)) {
                count++;
            }
        }
        return count;
    }

    private void post(final JobRequest request, long delayMs) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                onDue(request);
            }
        }, request, SystemClock.uptimeMillis() + delayMs);
    }

    private void onDue(final JobRequest request) {
        synchronized (pending) {
            if (pending.get(request.getJobId()) != request) {
                return;
            }
        }
        // The library leaves the network condition to the system scheduler, which starts the job
        // once a suitable network is there. This stub instead checks again every NETWORK_RETRY_MS,
        // a minute, for as long as the request stays pending.
        if (!isNetworkMet(request.requiredNetworkType())) {
            JobConfig.log(Log.DEBUG, "network not there for " + request + ", waiting", null);
            post(request, NETWORK_RETRY_MS);
            return;
        }
        final Job job = createJob(request.getTag());
        synchronized (pending) {
            pending.remove(request.getJobId());
        }
        if (job == null) {
            JobConfig.log(Log.WARN, "no job creator knows the tag of " + request, null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Job.Result result;
                try {
                    result = job.runJob(context, new Job.Params(request));
                } catch (Throwable t) {
                    JobConfig.log(Log.ERROR, "job of " + request + " failed", t);
                    result = Job.Result.FAILURE;
                }
                JobConfig.log(Log.DEBUG, "finished " + request + ": " + result, null);
                if (result == Job.Result.RESCHEDULE && !job.isCanceled()) {
                    reschedule(request);
                }
            }
        });
    }

    private void reschedule(final JobRequest request) {
        synchronized (pending) {
            pending.put(request.getJobId(), request);
        }
        post(request, request.nextBackoffMs());
    }

    @Nullable
    private Job createJob(String tag) {
        for (JobCreator creator : creators) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }

    private boolean isNetworkMet(JobRequest.NetworkType type) {
        if (type == JobRequest.NetworkType.ANY) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return type != JobRequest.NetworkType.UNMETERED || !manager.isActiveNetworkMetered();
    }
}
