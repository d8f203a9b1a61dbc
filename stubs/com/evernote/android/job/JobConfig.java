// Stand-in for the app maker's job scheduler library: its process-wide settings.
package com.evernote.android.job;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.util.JobLogger;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JobConfig {

    private static final List<JobLogger> LOGGERS = new CopyOnWriteArrayList<>();
    private static final Map<JobApi, Boolean> ENABLED_APIS = new EnumMap<>(JobApi.class);
    private static volatile boolean logcatEnabled = true;

    private JobConfig() {
    }

    /**
     * The library uses this flag to choose which system service schedules new jobs. JobApi says
     * what it does in this stub.
     */
    public static synchronized void setApiEnabled(@NonNull JobApi api, boolean enabled) {
        ENABLED_APIS.put(api, enabled);
    }

    public static synchronized boolean isApiEnabled(@NonNull JobApi api) {
        Boolean enabled = ENABLED_APIS.get(api);
        return enabled == null || enabled;
    }

    /** Adds a logger; returns false when it was already added. */
    public static boolean addLogger(@NonNull JobLogger logger) {
        if (LOGGERS.contains(logger)) {
            return false;
        }
        return LOGGERS.add(logger);
    }

    public static void removeLogger(@NonNull JobLogger logger) {
        LOGGERS.remove(logger);
    }

    public static void setLogcatEnabled(boolean enabled) {
        logcatEnabled = enabled;
    }

    static void log(int priority, @NonNull String message, @Nullable Throwable t) {
        if (logcatEnabled) {
            Log.println(priority, "JobManager", t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, "JobManager", message, t);
        }
    }
}
