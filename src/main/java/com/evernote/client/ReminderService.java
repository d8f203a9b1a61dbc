/*
 * Handles reminder work: a job-intent service reacts to notification taps and to external reminder
 * commands, and otherwise starts a self-repeating scheduling job. The nested AlarmJob scans every
 * account for personal, linked-notebook and task reminders due between now and the top of the hour
 * three hours ahead. It then schedules itself exactly at the earliest due time, with the reminders
 * due at that moment packed into its extras. When that job runs it shows their notifications and
 * scans again; when nothing is due it reschedules for the end of the window. The static hasRunOnce
 * flag is shared by all service invocations in the process.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.client.tracker.Tracker2;
import com.evernote.provider.EvernoteProvider;
import com.evernote.task.helper.TaskRepository;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.util.Global2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging.Logger2;
import notes.NoteLinks;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class ReminderService extends EvernoteJobIntentService {

    /**
     * Passed as the third argument to EvernoteService.getUpdatedGuid when onRunJob resolves the
     * guid of a non-task reminder.
     */
    public static final int NONE = 0;

    /**
     * Set by the first onHandleWork pass that reaches scheduling. A later intent carrying
     * REMINDER_RUN_IF_FIRST_TIME returns early while it is true. It is static, so it lasts for the
     * process, and volatile, so a write from one worker thread is seen by the next.
     */
    protected static volatile boolean hasRunOnce;
    protected static final Logger2 logger = new Logger2("ReminderService", null);


    /**
     * Steps run in order: resolve the account, require a login, let handleNotificationIntent
     * consume action or notification intents, apply the first-time-only check, then schedule
     * AlarmJob. Any exception is caught and logged, and the finally block logs the elapsed time
     * even on the early returns.
     */
    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        long time = System.nanoTime();
        try {

            AccountManager accountManager = Global2.accountManager();
            // The intent may name an account; when it does not, the account manager's current
            // account is used instead.
            Account account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getAccount();
            }

            if (!account.isLoggedIn()) {
                logger.info("ReminderService: user not logged in", null);
                return;
            }

            // An intent consumed here ends the pass without rescheduling AlarmJob.
            if (handleNotificationIntent(intent)) {
                // Some alarm or pending intent triggered this service
                return;
            }


            // Service was triggered by system to reschedule reminders after reboot
            if (intent.getBooleanExtra("REMINDER_RUN_IF_FIRST_TIME", false) && hasRunOnce) {
                logger.debug("ReminderService: Service has already run once, returning", null);
                return;
            }

            // Set before scheduling, so a second first-time request in the same process skips
            // scheduling.
            hasRunOnce = true;

            // Schedule a run in 5 seconds
            AlarmJob.scheduleAt(System.currentTimeMillis() + 5000L);

        } catch (Exception e) {
            logger.error("ReminderService:error", e);
        } finally {
            long timeFinish = System.nanoTime();
            // The nanoTime difference is divided by 1,000,000 with integer division, so 2,500,000
            // ns is logged as 2 millis.
            logger.info("ReminderService: total time to run = " + ((timeFinish - time) / (1000 * 1000)) + " millis", null);
        }
    }

    /**
     * Unboxes the list into a primitive array in iteration order, which keeps each index aligned
     * with the parallel arrays built from the same loop. An empty list gives a zero-length array.
     */
    private static int[] toIntArray(final List<Integer> list) {
        if (list.size() == 0) {
            return new int[0];
        }
        final int[] ret = new int[list.size()];
        int i = 0;
        for (final Integer e : list) {
            ret[i++] = e;
        }
        return ret;
    }

    /**
     * Returns true when the intent was one of its commands, so the caller stops there. Action
     * strings (change date, remove, mark done, mark undone) are checked first and each delegates
     * to a ReminderAsyncTask with a matching callback. After that, the notification extras are
     * checked in a fixed order: cleared, done, show note, delay one hour. A branch counts as
     * handled even when its work throws, because the exception is logged inside the branch and the
     * return still happens.
     */
    private boolean handleNotificationIntent(Intent intent) {
        boolean handled = false;
        String action = intent.getAction();
        String guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
        String linkedNBGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

        // Bundle of pending-intent ids that is handed to each NotificationUtil cancel call below.
        Bundle pendingIntentsBundleData = intent.getBundleExtra("EXTRA_REMINDER_PENDING_INTENT_IDS");

        final Context context = Evernote.getAppContext();

        // An intent with no action goes straight to the extras checks below. An unrecognised
        // action falls through as well, because handled stays false.
        if (!TextUtils.isEmpty(action)) {
            action = intent.getAction();
            AccountManager accountManager = Global2.accountManager();
            Account account = accountManager.getAccountFromIntent(intent);
            if (account == null) {
                account = accountManager.getAccount();
            }
            if ("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE".equals(action)) {
                // Set before the try, so a failure inside still counts as handled and onHandleWork
                // will not reschedule.
                handled = true;
                try {
                    guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    linkedNBGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                    // -1 is the default for a missing extra. The change is applied only when both
                    // a non-empty guid and a date are present.
                    long newDate = intent.getLongExtra("EXTRA_REMINDER_NEW_DUE_DATE", -1);
                    if (!TextUtils.isEmpty(guid) && newDate != -1) {
                        logger.info("ReminderService: external date change for guid = " + guid + " time = " + newDate, null);
                        new ReminderAsyncTask(this.getApplicationContext(), account, guid, linkedNBGuid, new ReminderDateChangeCallback(this)).setReminder(newDate,
                                true,
                                true,
                                false);
                    } else {
                        logger.error("ReminderService: external date change, guid or date invalid", null);
                    }
                } catch (Exception e) {
                    logger.info("ReminderService: external date change", e);
                }
            } else if ("com.evernote.client.ReminderService.action.REMOVE_REMINDER".equals(action)) {
                handled = true;
                try {
                    guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    linkedNBGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                    if (TextUtils.isEmpty(guid)) {
                        logger.error("ReminderService: external remove reminder, guid invalid", null);
                    } else {
                        boolean isTask;
                        // A task entry with a non-zero time marks the note as a task. This flag is
                        // handed to the callback; a missing entry or a zero time gives false.
                        ReminderUtil.ReminderEntry task = ReminderUtil.getTaskReminder(account, guid, linkedNBGuid, false);
                        isTask = task != null && task.getTime() != 0;

                        logger.info("ReminderService: external remove reminder for guid = " + guid, null);
                        new ReminderAsyncTask(this.getApplicationContext(), account, guid, linkedNBGuid,
                                new ReminderRemoveCallback(this, isTask)).removeReminder(
                                true,
                                true,
                                false
                        );
                    }
                } catch (Exception e) {
                    logger.info("ReminderService: external remove reminder", e);
                }
            } else if ("com.evernote.client.ReminderService.action.MARK_DONE".equals(action)) {
                handled = true;
                try {
                    guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    linkedNBGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                    if (TextUtils.isEmpty(guid)) {
                        logger.error("ReminderService: external mark done reminder, guid invalid", null);
                    } else {
                        logger.info("ReminderService: external mark done reminder for guid = " + guid, null);
                        ReminderUtil.ReminderEntry task = ReminderUtil.getTaskReminder(account, guid, linkedNBGuid, false);

                        boolean isTask = task != null && task.getTime() != 0;
                        new ReminderAsyncTask(this.getApplicationContext(), account, guid, linkedNBGuid,
                                new ReminderMarkDoneCallback(this, isTask)).completeReminder(
                                true,
                                true
                        );
                    }
                } catch (Exception e) {
                    logger.info("ReminderService: external mark done reminder", e);
                }
            } else if ("com.evernote.client.ReminderService.action.MARK_UNDONE".equals(action)) {
                handled = true;
                try {
                    guid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                    linkedNBGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                    if (TextUtils.isEmpty(guid)) {
                        logger.error("ReminderService: external mark undone reminder, guid invalid", null);
                    } else {
                        logger.info("ReminderService: external mark undone reminder for guid = " + guid, null);
                        ReminderUtil.ReminderEntry task = ReminderUtil.getTaskReminder(account, guid, linkedNBGuid, false);

                        boolean isTask = task != null && task.getTime() != 0;

                        new ReminderAsyncTask(this.getApplicationContext(), account, guid, linkedNBGuid, new ReminderMarkUndoneCallback(this,
                                isTask)).undoReminderDone(
                                true,
                                true
                        );
                    }
                } catch (Exception e) {
                    logger.info("ReminderService: external mark undone reminder", e);
                }
            }
            if (handled) {
                return true;
            }
        }


        // These flags and the account are read once and shared by all the extras branches below.
        boolean isTaskReminder = intent.getBooleanExtra("EXTRA_REMINDER_TYPE_FLAG", false);
        final boolean isFleFirstReminder = intent.getBooleanExtra("EXTRA_IS_FLE_FIRST_REMINDER", false);
        AccountManager accountManager = Global2.accountManager();
        Account account = accountManager.getAccountFromIntent(intent);
        if (account == null) {
            account = accountManager.getAccount();
        }

        // The branches are exclusive and each returns true. An intent carrying several flags is
        // handled only by the first match, in the order cleared, done, show note, delay.
        if (intent.getBooleanExtra("REMINDER_USER_CLEARED_NOTIFICATION", false)) {
            try {
                logger.debug("ReminderService: user cleared notification noteguid = " + guid + " linkedNBGuid = " + linkedNBGuid, null);
                // The guid's hash here is the same value placed in the notification_id extra when
                // the note is opened further down.
                NotificationUtil.INSTANCE.cancelReminderIntents(account, guid, linkedNBGuid, guid.hashCode(), pendingIntentsBundleData);
            } catch (Exception e) {
                logger.error("ReminderService: error during handling cleared notification", e);
            }

            if (isFleFirstReminder) {
                Tracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_notification_dismissed");
            } else {
                Tracker2.trackEvent("notification", "reminder", "dismissed");
            }
            return true;
        }

        if (intent.getBooleanExtra("REMINDER_USER_CLICKED_DONE", false)) {
            try {
                logger.debug("ReminderService: user clicked done on notification noteguid = " + guid + " linkedNBGuid = " + linkedNBGuid, null);
                NotificationUtil.INSTANCE.cancelReminderShow(account, guid, linkedNBGuid, pendingIntentsBundleData);
                // A task reminder is finished through TaskRepository on the io scheduler without
                // waiting for the result. A note reminder is completed locally instead.
                if (isTaskReminder) {
                    Tracker2.trackEventWithExtras("task", "notification_sys", "sys_finish", null);
                    new TaskRepository(account).setFinishedByGuid(guid, true)
                            .subscribeOn(Schedulers.io())
                            .subscribe();
                } else {
                    ReminderAsyncTask.completeReminderLocally(context, account, guid, linkedNBGuid, true, true);
                }
                logger.debug("ReminderService: user clicked on done handled,returning", null);
            } catch (Exception e) {
                logger.error("ReminderService: error during handling click done", e);
            }

            if (isFleFirstReminder) {
                Tracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_mark_done");
            } else {
                Tracker2.trackEvent("notification", "reminder", "mark_done");
            }
            return true;
        }

        if (intent.getBooleanExtra("REMINDER_USER_SHOW_NOTE", false)) {
            try {
                logger.debug("ReminderService: user clicked on notification noteguid = " + guid + " linkedNBGuid = " + linkedNBGuid, null);
                NotificationUtil.INSTANCE.cancelReminderIntents(account, guid, linkedNBGuid, guid.hashCode(), pendingIntentsBundleData);
                if (isTaskReminder) {
                    Tracker2.trackEventWithExtras("task", "notification_sys", "sys_click", null);

                    Intent startIntent = TaskDetailActivity.createIntent(context, guid);
                    // The first launch omits FLAG_ACTIVITY_NEW_TASK. If Android rejects it, as it
                    // can when the start comes from a non-activity context, the launch is retried
                    // with the flag added.
                    try {
                        context.startActivity(startIntent);
                    } catch (Exception ex) {
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }
                } else {
                    final Intent startIntent = new Intent(Intent.ACTION_VIEW);
                    Global2.accountManager().putAccountInIntent(startIntent, account);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = NoteLinks.buildPublicNoteUri(account, guid, linkedNBGuid);
                    // The note uri is added to the provider's whitelist before the view intent
                    // carries it.
                    EvernoteProvider.addToWhitelist(uri);
                    startIntent.setData(uri);
                    startIntent.putExtra("notification_id", guid.hashCode());

                    context.startActivity(startIntent);
                }
                logger.debug("ReminderService: user clicked on notification handled,returning", null);
            } catch (Exception e) {
                logger.error("ReminderService: error during handling click notification", e);
            }

            if (isFleFirstReminder) {
                Tracker2.trackEvent("split_test_action", "DRDNOTE_26360_FLEReminder", "B_Reminder_notification_opened");
            } else {
                Tracker2.trackEvent("notification", "reminder", "opened");
            }
            return true;
        }

        // Delay is tracked only as a task event. It cancels the delay-related intents and then
        // snoozes the reminder for the guid.
        if (intent.getBooleanExtra("REMINDER_USER_DELAY_ONE_HOUR", false)) {
            try {
                logger.debug("ReminderService: user clicked done on notification task guid = " + guid, null);

                Tracker2.trackEventWithExtras("task", "notification_sys", "sys_delay_1h", null);

                NotificationUtil.INSTANCE.cancelReminderDelay(account, guid, linkedNBGuid, pendingIntentsBundleData);
                ReminderAsyncTask.snoozeReminder(account, guid);
            } catch (Exception e) {
                logger.error("ReminderService: error during handling click notification", e);
            }

            return true;
        }

        // Not a notification intent, so onHandleWork goes on to the first-time check and
        // scheduling.
        return false;
    }

    /**
     * Acts only while an account is logged in. It builds an intent with REMINDER_RUN_IF_FIRST_TIME
     * set, the flag onHandleWork uses to skip scheduling once hasRunOnce is true.
     */
    public static void launchOnBoot() {
        if (Global2.accountManager().isLoggedIn()) {
            logger.info("OnBoot:Launching reminder service", null);

            Intent start = new Intent();
            start.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
            logger.info("OnBoot:Launched reminder service", null);
        }
    }

    /**
     * Each run ends by calling scheduleJob, which forms a chain of jobs under the tag
     * ReminderService. A job either only scans, or first notifies the reminders packed into it and
     * then scans.
     */
    public static final class AlarmJob extends com.evernote.android.job.Job {
        /**
         * Schedules a plain scan with no reminders attached, so the job skips the notification
         * phase.
         */
        static void scheduleAt(final long timeInMillis) {
            scheduleJob(timeInMillis, null);
        }

        /**
         * Before building a new request it cancels every job with this tag, so each call replaces
         * the pending one. When arrivedReminders is given, its first key is used as the run time
         * instead of timeInMillis.
         */
        private static void scheduleJob(final long timeInMillis, @Nullable TreeMap<Long, ArrayList<ReminderUtil.ReminderEntry>> arrivedReminders) {
            if (JobManager.instance().cancelAllForTag("ReminderService") > 0) {
                logger.debug("ReminderService:cancelJob", null);
            }

            final PersistableBundleCompat bundle = new PersistableBundleCompat();
            int personalReminders = 0, linkedReminders = 0;
            long realTime = timeInMillis;
            if (arrivedReminders != null) {
                bundle.putBoolean(NOTIFY_JOB_DATA_KEY, true);
                // Only the entries under the earliest key are packed. Later entries in the map are
                // found again by the next run's scan.
                realTime = arrivedReminders.firstKey();
                ArrayList<Integer> accountids = new ArrayList<>();
                ArrayList<String> guids = new ArrayList<>();
                ArrayList<String> linkedNBs = new ArrayList<>();
                ArrayList<Integer> types = new ArrayList<>();
                int taskReminders = 0;
                // Four parallel lists share each index. The type is 1 for active (task) entries
                // and 0 otherwise; non-task entries count as personal when they have no linked
                // notebook guid and as linked otherwise. The counts are used only in the log line
                // and in the guard below.
                for (ReminderUtil.ReminderEntry r : arrivedReminders.get(arrivedReminders.firstKey())) {
                    accountids.add(r.getAccountId());
                    guids.add(r.getGuid());
                    linkedNBs.add(r.getLinkedNotebookGuid());
                    types.add(r.active ? 1 : 0);
                    if (r.active) {
                        taskReminders++;
                    } else {
                        if (r.getLinkedNotebookGuid() == null) {
                            personalReminders++;
                        } else {
                            linkedReminders++;
                        }
                    }
                }

                // With an empty entry list the notify flag is still set but no arrays are written,
                // so onRunJob logs "no guids present" and moves on to its scan.
                if (taskReminders > 0 || personalReminders > 0 || linkedReminders > 0) {
                    int[] accountidsTab = toIntArray(accountids);

                    bundle.putIntArray("EXTRA_REMINDER_TYPE_FLAGS", toIntArray(types));
                    bundle.putIntArray("EXTRA_REMINDER_ACCOUNT_IDS", accountidsTab);
                    bundle.putStringArray("EXTRA_REMINDER_NOTE_GUIDS", guids.toArray(new String[0]));
                    bundle.putStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS", linkedNBs.toArray(new String[0]));

                }
            }

            // The exact delay is at least 1000 ms. A realTime 300 ms in the past gives -300, which
            // is raised to 1000; a time 5000 ms ahead stays 5000.
            new JobRequest.Builder("ReminderService")
                    .setExact(Math.max(1000, realTime - System.currentTimeMillis()))
                    .setExtras(bundle)
                    .build()
                    .schedule();

            logger.debug("personal reminders = " + personalReminders + " linked_reminders = " + linkedReminders + " alarm set for:" + new Date(realTime).toString(), null);
            logger.debug("scheduleJob time = " + new Date(realTime).toString(), null);
        }


        /**
         * Runs in two phases: first it notifies any reminders packed by scheduleJob, then it scans
         * the next window and schedules the following run. It returns SUCCESS on every path.
         */
        @NonNull
        @Override
        protected Result onRunJob(Params params) {
            final Context context = getContext();

            if (params != null) {
                final PersistableBundleCompat bundle = params.getExtras();

                // Only jobs scheduled with arrivedReminders carry this flag. Jobs from scheduleAt
                // go straight to the scan.
                if (bundle.getBoolean(NOTIFY_JOB_DATA_KEY, false)) {
                    int[] accountIds = null, reminderTypeFlags = null;
                    List<String> guidList = null;
                    List<String> linkedNBGuidList = null;


                    if (bundle.containsKey("EXTRA_REMINDER_ACCOUNT_IDS")) {
                        accountIds = bundle.getIntArray("EXTRA_REMINDER_ACCOUNT_IDS");
                    }
                    if (bundle.containsKey("EXTRA_REMINDER_TYPE_FLAGS")) {
                        reminderTypeFlags = bundle.getIntArray("EXTRA_REMINDER_TYPE_FLAGS");
                    }
                    if (bundle.containsKey("EXTRA_REMINDER_NOTE_GUIDS")) {
                        guidList = Arrays.asList(bundle.getStringArray("EXTRA_REMINDER_NOTE_GUIDS"));
                    }
                    if (bundle.containsKey("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS")) {
                        linkedNBGuidList = Arrays.asList(bundle.getStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS"));
                    }

                    logger.info("ReminderService::alarm_notification:  accountIds = " + ((accountIds == null) ? "null" : accountIds.length) + " guid = " + ((guidList == null) ? "null" : guidList.size()) + " linkedNBGuid = " + ((linkedNBGuidList == null) ? "null" : linkedNBGuidList.size()), null);
                    if (guidList != null && linkedNBGuidList != null && accountIds != null && reminderTypeFlags != null) {
                        // The four arrays are matched by index, so all of them must have the same
                        // length before any notification is shown.
                        if ((accountIds.length == guidList.size() && (guidList.size() == linkedNBGuidList.size()) && (guidList.size() == reminderTypeFlags.length))) {
                            // Stays true until a notification is actually shown. As a result, only
                            // the first successful notification in the batch is passed first =
                            // true.
                            boolean first = true;
                            for (int i = 0; i < guidList.size(); i++) {
                                String guid;
                                ReminderUtil.ReminderEntry reminder = null;
                                // An account id that no longer resolves to an account is skipped
                                // without logging.
                                Account account = Global2.accountManager().getAccountById(accountIds[i]);
                                if (account != null) {
                                    // Type 0 means a non-task reminder. Its guid is passed through
                                    // getUpdatedGuid before lookup, while a task reminder is
                                    // looked up directly by its stored guid.
                                    if (reminderTypeFlags[i] == 0) //when personal reminder type should be requested
                                    {
                                        guid = EvernoteService.getUpdatedGuid(account, guidList.get(i),
                                                NONE);
                                        reminder = ReminderUtil.getTaskReminder(account, guid, linkedNBGuidList.get(i), true);
                                    } else {
                                        guid = guidList.get(i);
                                        reminder = ReminderUtil.getReminderByGuid(account, guid);
                                    }

                                    // A missing reminder is logged and skipped; the remaining
                                    // entries are still processed.
                                    if (reminder == null) {
                                        logger.error("ReminderService::ERROR (reminder not found)" + "notification NOT sent for guid = " + guid + " linkedNB = " + linkedNBGuidList.get(i), null);
                                        continue;
                                    }

                                    boolean result;
                                    try {
                                        String linkedNBGuid = linkedNBGuidList.get(i);
                                        // The notification shows the reminder's stored time, not
                                        // the time the job ran.
                                        Date time = new Date(reminder.getTime());
                                        boolean isTaskReminder = reminderTypeFlags[i] == 1;
                                        result = NotificationUtil.INSTANCE.showReminderNotification(account, guid, linkedNBGuid, time, first, false, isTaskReminder);
                                        if (result) {
                                            first = false;
                                            logger.info("ReminderService::alarm_notification: notification sent for guid = " + guid + " linkedNB = " + linkedNBGuidList.get(i), null);
                                        } else {
                                            logger.info("ReminderService::alarm_notification: notification NOT sent for guid = " + guid + " linkedNB = " + linkedNBGuidList.get(i), null);
                                        }
                                    } catch (Exception e) {
                                        logger.error("ReminderService::ERROR alarm_notification: notification NOT sent for guid = " + guid + " linkedNB = " + linkedNBGuidList.get(i), e);
                                    }
                                }
                            }
                        } else {
                            logger.error("ReminderService::alarm_notification: arg lists are different lengths", null);
                        }
                    } else {
                        logger.error("ReminderService::alarm_notification: no guids present", null);
                    }
                }
            }


            // The window starts at now with seconds zeroed and ends three hours later with minutes
            // and seconds zeroed; milliseconds are not cleared. For example, 10:47:33 gives a
            // window from 10:47:00 to 13:00:00, so the window is always between two and three
            // hours long.
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.SECOND, 0);

            date = cal.getTime();
            final Date startD = date;

            cal.add(Calendar.HOUR, 3);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            date = cal.getTime();
            final Date endD = date;
            Pair<Date, Date> datePair = new Pair<>(startD, endD);

            // While this preference is set, any account that has personal or linked reminders
            // resets it. The loop stops at the first account found, and if one count throws, the
            // other count is still tried.
            if (PreferenceRegistry.showFirstReminderExperimentAtXNotes.isSet()) {
                boolean hasReminders = false;
                for (Account account : Global2.accountManager().getAccounts()) {
                    try {
                        if (ReminderUtil.getNumberOfReminders(account, true, false) > 0) //personal reminders
                        {
                            hasReminders = true;
                            logger.info("hasReminders(): ReminderService: has personal reminders", null);
                            break;
                        }
                    } catch (Exception e) {
                        logger.error("hasReminders(): ReminderService: could not get personal reminders", e);
                    }

                    try {
                        if (ReminderUtil.getNumberOfReminders(account, false, false) > 0)//linked reminders
                        {
                            logger.info("hasReminders(): ReminderService: has linked reminders", null);
                            hasReminders = true;
                            break;
                        }
                    } catch (Exception e) {
                        logger.error("hasReminders(): ReminderService: could not get linked reminders", e);
                    }
                }

                if (hasReminders) {
                    PreferenceRegistry.showFirstReminderExperimentAtXNotes.reset();
                    logger.debug("ReminderService.scheduleJob: lets invalidate first reminder experiment since number of reminders is non-zero", null);
                }
            }


            // A TreeMap keyed by due time in milliseconds, so firstKey is the earliest due time.
            // Personal, linked and task reminders from all accounts are merged into this one map.
            TreeMap<Long, ArrayList<ReminderUtil.ReminderEntry>> reminderMap = new TreeMap<>();
            for (final Account account : Global2.accountManager().getAccounts()) {
                try {
                    ReminderUtil.getReminders(account, true, reminderMap, datePair.first, datePair.second);//personal reminders
                } catch (Exception e) {
                    logger.error("ReminderService: could not get personal reminders", e);
                }

                try {
                    ReminderUtil.getReminders(account, false, reminderMap, datePair.first, datePair.second);//linked reminders
                } catch (Exception e) {
                    logger.error("ReminderService: could not get linked reminders", e);
                }

                try {
                    ReminderUtil.getTaskRemindersInRange(account, reminderMap, datePair.first, datePair.second);//task reminders
                } catch (Exception e) {
                    logger.error("ReminderService: could not get task reminders", e);
                }
            }

            // When nothing is due, the inactivity notification is sent for the first account that
            // qualifies and the search then stops. The next plain scan is set for the end of the
            // window.
            if (reminderMap.isEmpty()) {
                for (Account account : Global2.accountManager().getAccounts()) {
                    if (InactivityNotifier.shouldSendInactiveNotification(context, account)) {
                        NotificationUtil.INSTANCE.notifyUserInactive(context, account);
                        PreferenceRegistry.userInactiveNotificationSent.set(true);
                        InactivityNotifier.logger.debug("InactivityReceiver:sendInactiveNotificationIfNeeded notification sent", null);
                        break;
                    }
                }

                scheduleJob(datePair.second.getTime(), null);
                logger.debug("ReminderService: no reminders found for period between " + datePair.first + " and " + datePair.second + " alarm set for next interval!", null);
                return Result.SUCCESS;
            }

            logger.debug("ReminderService: [" + reminderMap.size() + "] reminder found for period between " + datePair.first + " and " + datePair.second, null);
            // Schedules the next run at the earliest due time and passes the map along, so that
            // run shows those reminders.
            scheduleJob(reminderMap.firstKey(), reminderMap);
            return Result.SUCCESS;
        }


    }

    /**
     * wrapIntent builds an explicit broadcast to this receiver that carries a service intent under
     * EXTRA_INTENT. onReceive returns early when the broadcast or that extra is missing.
     */
    public static final class StartReminderServiceReceiver extends BroadcastReceiver {

        public static Intent wrapIntent(Intent serviceIntent) {
            return new Intent(Evernote.getAppContext(), StartReminderServiceReceiver.class)
                    .putExtra("EXTRA_INTENT", serviceIntent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final Intent serviceIntent = intent.getParcelableExtra("EXTRA_INTENT");
            if (serviceIntent == null) {
                logger.error("Intent didn't contain the service intent", null);
                return;
            }
        }
    }


    /**
     * Boolean extra that marks a job carrying reminders to notify. It is written by scheduleJob
     * and checked at the start of onRunJob.
     */
    static final String NOTIFY_JOB_DATA_KEY = "REMINDER_ALARM_NOTIFICATION";
}
