/*
 * Tells the job scheduling library which job to build for a tag, and passes that library's log
 * output to the app's logger. create maps each scheduled tag to a new job object. JobLog forwards
 * each library log line to a logger named JobManager and picks the level from the priority.
 */
package com.evernote;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.util.JobLogger;
import com.evernote.billing.BillingHelper;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.MessagePollSyncJob;
import com.evernote.client.MessageSyncJob;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.NotificationUtil;

import android.util.Log;

import logging.Logger2;

/**
 * Maps the tag of each job that the app schedules to the job that runs it.
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        // An unknown tag returns null, which tells the job library that this creator has no job
        // for the tag.
        switch (tag) {
            case "MessageSyncJob":
                return new MessageSyncJob();
            case "MessagePollSyncJob":
                return new MessagePollSyncJob();
            case "RevokedAuthTokenJob":
                return new RevokedAuthTokenService();
            case BillingHelper.JOB_TAG:
                return new BillingHelper.BillingAlarmJob();
            case "ReminderService":
                return new ReminderService.AlarmJob();
            case "ENOperationJob":
                return new ENOperationService.OperationJob();
            case "NotificationUtil.NotificationJob":
                return new NotificationUtil.NotificationJob();
            // Both background task tags build the same job class.
            case "BackgroundTaskService_LOCAL":
            case "BackgroundTaskService_ALL":
                return new BackgroundTaskService();
            case "StorageMigrationJob":
                return new StorageMigrationJob();
            default:
                return null;
        }
    }

    /**
     * Writes what the job scheduler reports to the app's log.
     */
    public static class JobLog implements JobLogger {

        private static final Logger2 LOG = new Logger2("JobManager", null);

        @Override
        public void log(int priority, String tag, String message, Throwable t) {
            // Android priorities WARN, ERROR and ASSERT go out as warnings, and VERBOSE, DEBUG and
            // INFO as info; the throwable, which may be null, is passed on in both cases.
            if (priority >= Log.WARN) {
                LOG.warning(tag + ": " + message, t);
            } else {
                LOG.info(tag + ": " + message, t);
            }
        }
    }
}
