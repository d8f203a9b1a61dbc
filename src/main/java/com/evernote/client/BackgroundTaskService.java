/*
 * Runs periodic background work as jobs under two tags: LOCAL runs do only on-device work (message
 * refresh, promo preload flag), and ALL runs also do network tasks. startIfNotRunning queues a
 * one-off first run, which does local work and schedules the first ALL run at a random point
 * within eight hours instead of contacting the server. Each later run does local work, re-plans
 * the next LOCAL job, reschedules ALL and, for ALL runs, does server work. The static running flag
 * is set by any run and cleared only through markStopped.
 */
package com.evernote.client;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.PreferenceRegistry;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.messages.EvernoteGCM;
import com.evernote.messages.MessageManager;
import com.evernote.messages.WelcomeNotificationsUtil;
import com.evernote.sync.SyncMaintenance;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.evernote.util.PromoManager;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import formatting.DurationFormatter;
import logging.Logger2;

import java.util.Random;

public class BackgroundTaskService extends Job {
    /**
     * Set true when a job starts; only markStopped clears it, so it stays true between runs until
     * then.
     */
    protected static volatile boolean running;


    protected static final Logger2 LOGGER = Logger2.forClass(BackgroundTaskService.class);
    public static final int DEFAULT_FLAG = 0;

    /**
     * Login and logout affect only the LOCAL tag, so this is the call that clears both kinds of
     * pending job.
     */
    public static void cancelAllJobs() {
        cancelJob(BackgroundTaskType.LOCAL);
        cancelJob(BackgroundTaskType.ALL);
    }

    private static void cancelJob(BackgroundTaskType backgroundTaskType) {
        // The debug line appears only when at least one pending request under the tag was
        // cancelled.
        if (JobManager.instance().cancelAllForTag(backgroundTaskType.getJobTag()) > 0) {
            LOGGER.debug("BackgroundTaskService:cancelJob TaskType:" + backgroundTaskType, null);
        }
    }

    /**
     * Exceptions are logged and swallowed, so a failure here never stops the run from scheduling
     * its next jobs.
     */
    private void doNonServerTasks() {
        try {
            DiagnosticsReporter.logIfVerbose(LOGGER, "doNonServerTasks");
            MessageManager.getInstance().updateLocalMessages(getContext().getApplicationContext());

            PromoManager.computePreloadFlag(true);
        } catch (Exception e) {
            LOGGER.error("doNonServerTasks error", e);
        }
    }

    /**
     * The steps run in order inside one try, so an exception from any of them skips every later
     * step of this run, and the next ALL run tries again.
     */
    private void doServerTasks() {
        try {
            DiagnosticsReporter.logIfVerbose(LOGGER, "doServerTasks - called");

            // handle migration
            StorageMigrationJob.doExternalMigrationRequest(getContext());

            SyncMaintenance.run();

            MessageManager messageManager = MessageManager.getInstance();
            messageManager.updateServerMessages(getContext().getApplicationContext());
            messageManager.refreshMessages(false, true);

            EvernoteGCM.getInstance().registerIfNeeded();

            // Test mode follows whether the override preference is set, whatever the build type,
            // while the delay itself is honoured only on debug or internal builds.
            boolean testModeOn = PreferenceRegistry.TestPrefs.overrideBackgroundUpdateInterval.getValue() != null;
            SplitTestManager.getSplitTest().backgroundUpdate(testModeOn);
        } catch (Exception e) {
            LOGGER.error("doServerTasks error", e);
        }
    }

    /**
     * When neither a run is active nor an ALL job is pending, asks for a first run, which only schedules the ALL
     * runs; it waits under the ALL tag, so a second call meanwhile asks for nothing more.
     */
    public static void startIfNotRunning() {
        if (!running) {
            if (!hasScheduledAllTasks()) {
                LOGGER.info("Attempting to launch BackgroundTaskService", null);
                PersistableBundleCompat bundle = new PersistableBundleCompat();
                bundle.putBoolean("RUN_IF_FIRST_TIME", true);
                new JobRequest.Builder(BackgroundTaskType.ALL.getJobTag()).setExact(1000).setExtras(bundle).build()
                        .schedule();
            }
        }
    }

    /**
     * Returns the tester override in milliseconds, or -1 when there is no override, the build is
     * neither debug nor internal, or the text is not an integer. For example, "90" yields 90000.
     * Zero or negative values are returned as they are, and callers ignore anything not above
     * zero.
     */
    private static long getTesterDelayMs() {
        if (Global2.features().isDebugBuild() || Global2.features().isInternalBuild()) {
            String strDelayInSec = PreferenceRegistry.TestPrefs.overrideBackgroundUpdateInterval.getValue();

            if (strDelayInSec != null) {
                long delayMs;

                try {
                    int delaySec = Integer.valueOf(Integer.parseInt(strDelayInSec));
                    // Multiplies in long so large second counts stay exact.
                    delayMs = (delaySec * 1000L);
                } catch (NumberFormatException e) {
                    ToastUtils.showResourceAtGravity(R.string.invalid_no_number, Toast.LENGTH_LONG, 0);
                    LOGGER.error("tester didn't input an integer", null);
                    return -1;
                }

                return delayMs;
            }
        }

        return -1;
    }

    private static long computeNextAlarmTime(boolean immediately) {
        // Eight hours is 28,800,000 ms, which fits in an int, as Random.nextInt requires.
        int delayMilliseconds = (int) TimeUtils.hoursToMillis(8);

        long nextAlarmTime;
        if (immediately) {
            // spread the first run randomly over the interval
            Random generator = new Random();
            // nextInt gives 0 to 28,799,999 ms, so the first ALL run lands anywhere in the next
            // eight hours rather than at a fixed time.
            nextAlarmTime = System.currentTimeMillis() + generator.nextInt(delayMilliseconds);
        } else {
            nextAlarmTime = System.currentTimeMillis() + delayMilliseconds;
        }

        long testerDelayMs = getTesterDelayMs();
        // A positive tester delay replaces both the random and the fixed eight-hour choice.
        if (testerDelayMs > 0) {
            nextAlarmTime = System.currentTimeMillis() + testerDelayMs;
        }

        return nextAlarmTime;
    }

    public static void markStopped() {
        running = false;
    }

    private static boolean hasScheduledAllTasks() {
        int numPendingJobs = JobManager.instance().getAllJobRequestsForTag(BackgroundTaskType.ALL.getJobTag()).size();
        return numPendingJobs > 0;
    }

    public static void onUserLoggedIn() {
        LOGGER.info("User logged in, schedule local tasks", null);
        scheduleNextLocalTaskIfNeeded();
    }

    public static void onUserLoggedOut() {
        LOGGER.info("User logged out, cancel local tasks", null);
        cancelJob(BackgroundTaskType.LOCAL);
    }

    /**
     * Cancelling the tag first leaves one pending request per type from this method. The delay is
     * clamped to at least one second, so a time already in the past still runs a second from now.
     * The window has equal start and end, so the job aims for exactly that delay.
     */
    private static void scheduleJob(long alarmTime, BackgroundTaskType backgroundTaskType) {

        cancelJob(backgroundTaskType);
        long delay = Math.max(1000, alarmTime - System.currentTimeMillis());

        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("TASK_TYPE", backgroundTaskType.name());

        JobRequest.Builder jobRequestBuilder = new JobRequest.Builder(backgroundTaskType.getJobTag());
        jobRequestBuilder.setExecutionWindow(delay, delay);
        jobRequestBuilder.setExtras(bundle);
        if (BackgroundTaskType.ALL.equals(backgroundTaskType)) { //only do network tasks if available
            jobRequestBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        }
        jobRequestBuilder.build().schedule();

        LOGGER.debug("BackgroundTaskService: scheduleJob time = " + DurationFormatter.format(delay) + " TaskType:" + backgroundTaskType, null);
    }

    /**
     * LOCAL is scheduled only when a welcome notification is due (time above zero) before the next
     * ALL run would come. For example, a notification due in 2 hours gets a LOCAL job in 2 hours;
     * one due in 10 hours is skipped.
     */
    private static void scheduleNextLocalTaskIfNeeded() {
        long nextAllAlarmTime = computeNextAlarmTime(false);

        long nextLocalAlarmTime = WelcomeNotificationsUtil.getNextNotificationTime();
        long nextTestAlarm = getTesterDelayMs();
        if (nextTestAlarm > 0) {
            nextLocalAlarmTime = System.currentTimeMillis() + nextTestAlarm;
        }
        if (nextLocalAlarmTime > 0 && nextLocalAlarmTime < nextAllAlarmTime) {
            scheduleJob(nextLocalAlarmTime, BackgroundTaskType.LOCAL);
        } else {
            LOGGER.debug("scheduleNextLocalTaskIfNeeded - no special local needs so skipping", null);
        }
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        long now = System.currentTimeMillis();
        try {
            getContext().getApplicationContext();
            boolean runIfFirstTime = params.getExtras().getBoolean("RUN_IF_FIRST_TIME", false);

            // A first-run request does nothing when a run is active or an ALL job is already
            // pending, so repeated startIfNotRunning calls cannot start parallel chains.
            if (runIfFirstTime && (running || hasScheduledAllTasks())) {
                LOGGER.debug("BackgroundTaskService: Service is already scheduled, return", null);
                return Result.SUCCESS;
            }

            running = true;

            String taskType = params.getExtras().getString("TASK_TYPE", null);
            // A missing TASK_TYPE gives null, which differs from "LOCAL", so first-run requests
            // count as ALL here.
            boolean runJobAll = !TextUtils.equals(taskType, BackgroundTaskType.LOCAL.name()); //default is to run ALL jobs

            doNonServerTasks();

            scheduleNextLocalTaskIfNeeded();

            // A first run passes true, so the next ALL time is spread randomly. Otherwise it is a
            // fixed eight hours, or the tester delay.
            if (runIfFirstTime || runJobAll || params.getExtras().getBoolean("RESCHEDULE_ALL_TASK", false)) {
                scheduleJob(computeNextAlarmTime(runIfFirstTime), BackgroundTaskType.ALL);
                LOGGER.debug("BackgroundTaskService: nextAllTaskAlarm scheduled", null);
            }

            // Server work is skipped on the first run even though that run counts as ALL: it only
            // sets up the schedule.
            if (!runIfFirstTime && runJobAll) {
                doServerTasks();
            }

            // Both the normal path and the exception path report SUCCESS, so a failing run is
            // logged and reported rather than handed back to the job framework as a failure.
            return Result.SUCCESS;
        } catch (Exception e) {
            LOGGER.error("BackgroundTaskService error", e);
            ErrorReporter.report(e);
        } finally {
            long totalTime = System.currentTimeMillis() - now;
            LOGGER.info(("BackgroundTaskService: total time to run = ") + totalTime + " millis", null);
        }

        return Result.SUCCESS;
    }

    /**
     * The tag groups requests for cancelling and lookup, while name() is stored as the TASK_TYPE
     * extra that onRunJob reads back.
     */
    public enum BackgroundTaskType {
        LOCAL("BackgroundTaskService_LOCAL"),
        ALL("BackgroundTaskService_ALL");

        private final String mJobTag;

        BackgroundTaskType(String jobTag) {
            mJobTag = jobTag;
        }

        public String getJobTag() {
            return mJobTag;
        }
    }
}
