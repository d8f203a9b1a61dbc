/*
 * Runs one-off data migrations after an app update, driven by onAppUpgrade(oldAppVersion,
 * version). Most steps are guarded by their own comparison of oldAppVersion against a fixed build
 * number, so they are independent and run in source order, and a user who skips several releases
 * gets every step whose threshold lies above their old build. The steps share the current Account,
 * its info (null when nobody is logged in, which skips account-specific work) and the default and
 * app preference files. cancelAlarm tells the alarm steps whether an old alarm existed so it can
 * be set again, and restorePreferences copies an old preference map into another file; two steps
 * start threads that onAppUpgrade does not wait for.
 */
package com.evernote.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import app.support.AutoBackupManager;
import app.http.LaunchGate;
import app.messaging.CommEngineStateStore;
import app.prilator.TaskNavigation;
import app.sync.WorkspaceSyncer;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.SyncService;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.offlineSearch.SearchIndexManager;
import com.evernote.ui.PostItSettingsActivity;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import daldaro.LinkedNoteCleaner;
import logging.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Runs the one-time migration steps needed when the app is upgraded from an older version.
 */
public class AppUpgrader {

    protected static final Logger2 log = new Logger2(AppUpgrader.class.getSimpleName(), null);

    /**
     * Cancels both the alarm held by AlarmManager and the PendingIntent itself. It returns true
     * only when a matching PendingIntent existed; callers use that to decide whether to schedule a
     * replacement. A null argument is the normal "nothing was scheduled" case, because the
     * FLAG_NO_CREATE lookups used by callers return null when no match exists.
     */
    private static boolean cancelAlarm(AlarmManager alarmManager, PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            // Cancel any previously set alarms
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            return true;
        }
        return false;
    }

    /**
     * Copies the typed values of the map into the given preferences.
     */
    public static void restorePreferences(SharedPreferences prefs, Map<String, ?> mapPrefs) {
        // checking null case to handle initial install of app.
        if (mapPrefs == null || mapPrefs.isEmpty()) {
            return;
        }

        // Values are matched by runtime type in the order below; a null value or a type outside
        // these six, such as Double, matches no branch and the key is skipped without an error.
        Set<String> keys = mapPrefs.keySet();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            Object value = mapPrefs.get(key);
            if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set<String>) value);
            }
        }
        // All puts are applied together in one asynchronous write after the loop.
        editor.apply();
    }

    // Runs every migration step that applies to an upgrade from oldAppVersion.
    public static void onAppUpgrade(int oldAppVersion, int version) {
        Context context = Evernote.getAppContext();
        // The next line calls isLoggedIn on this account without a null check, so the account
        // manager must return an Account object even when nobody is signed in.
        Account account = AppServices.accountManager().getAccount();
        // Assigned once and never changed, so the anonymous thread in the business sync step can
        // capture it; every step that uses it checks it for null first.
        AccountInfo2 info = account.isLoggedIn() ? account.getInfo() : null;
        // Runs before any version check, so it happens on every upgrade whatever the old version
        // was.
        LaunchGate.getInstance().initialize();
        // The new version number is used only in this log line; every decision below depends on
        // oldAppVersion alone.
        log.info("onAppUpgrade() " + oldAppVersion + " -> " + version, null);

        // Example: upgrading from 1070000 runs this step and every later one whose threshold is
        // above 1070000, while upgrading from 1075000 skips this one. The flag asks the next sync
        // to fetch the user info again.
        if (oldAppVersion < 1070300) {
            AppPreferences.getDefaultPreferences().edit().putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();
        }

        if (oldAppVersion < 1070300 && info != null) {
            // Point the user store and utility urls at their own paths
            String url = info.getServiceUrl();
            if (url != null) {
                // Adds the separator once, so a service url of "base" or "base/" both give
                // "base/edam/user" and "base/utility".
                if (!url.endsWith("/")) {
                    url = url + "/";
                }
                info.setUserStoreUrl(url + "edam/user");
                info.setUtilityUrl(url + "utility", true);
            }
        }

        if (oldAppVersion < 1072030 && info != null) {
            // clear the time of the last user fetch, so the user info is fetched again
            info.setLastUserObjectSyncTime(0L);
        }

        if (oldAppVersion < 1070580) { // For TSD migration
            log.info("Upgrading to TSD API verson", null);
            // Removes all eight old keys in a single edit; removing a key that is absent does
            // nothing, so running this again does no harm.
            AppPreferences.getDefaultPreferences().edit().remove("TSD_IS_NEW_USER").remove(
                    "shoul_show_tsd_for_app_upgrade").remove("TSD_SHOWN_COUNT").remove("TSD_LAST_SHOWN_TIME").remove(
                    "TSD_ALREADY_SHOWN").remove("TSD_30_DAYS_ALREADY_SHOWN").remove(
                    "TSD_45_DAYS_ALREADY_SHOWN").remove("TSD_3_DAYS_ALREADY_SHOWN").apply();
        }

        // This bound is inclusive, so an upgrade from exactly 1074000 removes this key, while the
        // strict bound of the next step leaves "show_market" in place for that same user.
        if (oldAppVersion <= 1074000) {
            AppPreferences.getDefaultPreferences().edit().remove("hasLaunchedClipper2").apply();
        }

        if (oldAppVersion < 1074000) {
            AppPreferences.getDefaultPreferences().edit().remove("show_market").apply();
        }

        if (oldAppVersion < 1070700) {
            new SessionTracker(new PrefsSessionStore()).removeKey("global_num_launches");
        }

        // Runs for logged-out users too: the widget preference flag is always written, and the
        // landing flag is set only when account info exists.
        if (oldAppVersion < 1072000) {
            log.info("Upgrading from a no-widget build (7.2)", null);
            if (info != null) {
                WidgetFleActivity.setNewLandingLoggedIn(context, true);
            }
            context.getSharedPreferences("WidgetFle.pref", Context.MODE_PRIVATE).edit()
                    .putBoolean("upgrading_from_nowidget_build", true).apply();
        }

        if (oldAppVersion < 1075000) {
            // Query and update if needed the biz sync status
            if (info != null && !info.isBusinessSyncEnabled()) {
                // Business sync is on for an account that belongs to a business (as the last sync
                // stored it); otherwise the flag stays false. It runs off the calling thread.
                new Thread() {
                    @Override
                    public void run() {
                        // onAppUpgrade does not join this thread, so later steps can run before
                        // the flag is set.
                        if (info.hasBusiness()) {
                            info.setBusinessSyncEnabled(true);
                        }
                    }
                }.start();
            }
        }
        // Each lookup below uses FLAG_NO_CREATE, so it only finds a PendingIntent that already
        // exists with the same request code and an intent that matches on component, action and
        // data; none is created when there is no match. A Throwable from any lookup ends the rest
        // of this block but not the later upgrade steps.
        if (oldAppVersion < 1073000) {
            Context appContext = Evernote.getAppContext();
            try {
                log.info("cancel past alarms", null);
                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);

                // Billing alarm
                Intent intent = new Intent();
                // Intent matching compares the component, so this class name together with request
                // code 0 must equal the ones used when the alarm was registered.
                intent.setComponent(
                        new ComponentName(appContext, "com.evernote.billing.BillingHelper$BillingAlarmReceiver"));
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
                // The billing alarm is set again through the billing helper only when an old one
                // was found.
                if (cancelAlarm(alarmManager, pendingIntent)) {
                    Account sharedPrefAccount = AppServices.accountManager().getAccount();
                    if (sharedPrefAccount != null) {
                        sharedPrefAccount.billing().getBillingHelper().setAlarm(appContext);
                    }
                }

                // MessageSyncService
                Intent msgIntent = new Intent(appContext, MessageSyncService.class);
                msgIntent.setAction("com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
                // Request code 1 is also used for the sync intent further down; the two do not
                // match each other because their components and actions differ.
                pendingIntent = PendingIntent.getService(appContext, 1, msgIntent, PendingIntent.FLAG_NO_CREATE);
                if (cancelAlarm(alarmManager, pendingIntent)) {
                    MessageSyncService.startSync(AppServices.accountManager().getAccount());
                }

                // RevokedAuthTokenService
                intent = new Intent();
                intent.setComponent(
                        new ComponentName(appContext, "com.evernote.client.RevokedAuthTokenService"));
                pendingIntent = PendingIntent
                        .getService(appContext, 8451, intent, PendingIntent.FLAG_NO_CREATE);
                if (cancelAlarm(alarmManager, pendingIntent)) {
                    // The replacement is scheduled for the account fetched at the start of
                    // onAppUpgrade.
                    RevokedAuthTokenService.scheduleForAccount(account);
                }

                // Delayed notification with id 16
                intent = new Intent("com.obnevio.action.ACTION_DELAYED_NOTIFICATION");
                // Intent matching ignores extras, so the null extra does not affect the lookup,
                // but the data URI does and must be exactly the same.
                intent.putExtra("EXTRA_NOTIFICATION", (Parcelable) null);
                intent.setData(Uri.parse("notificationId:16"));
                pendingIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
                // A replacement onboarding notification is scheduled one day ahead, which is
                // TimeUnit.DAYS.toMillis(1) = 86,400,000 ms.
                if (cancelAlarm(alarmManager, pendingIntent)) {
                    NotificationUtil.INSTANCE.scheduleOnboardingNotification(account,
                            Evernote.getAppContext(), false, TimeUnit.DAYS.toMillis(1));
                }

                intent = new Intent(appContext, ReminderService.class);
                intent.putExtra("REMINDER_ALARM_NOTIFICATION", true);
                pendingIntent = PendingIntent
                        .getService(appContext, Integer.MAX_VALUE, intent, PendingIntent.FLAG_NO_CREATE);
                // The reminder alarm is only cancelled; no replacement is scheduled here.
                cancelAlarm(alarmManager, pendingIntent);

                // Sync alarms
                intent = new Intent(appContext, SyncService.class);
                intent.setAction("com.obnevio.action.FULL_SYNC");
                pendingIntent = PendingIntent.getService(appContext, 1, intent, PendingIntent.FLAG_NO_CREATE);
                // The full sync alarm is only cancelled, with no replacement.
                cancelAlarm(alarmManager, pendingIntent);

                // StorageMigrationService
                intent = new Intent();
                intent.setComponent(
                        new ComponentName(appContext, "com.evernote.client.StorageMigrationService"));
                int pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
                pendingIntent =
                        PendingIntent.getService(
                                appContext, 101, intent,
                                pendingIntentFlags);
                cancelAlarm(alarmManager, pendingIntent);

                // BackgroundTaskService
                Intent bckServiceIntent = new Intent(appContext, BackgroundTaskService.class);
                // Tries request codes 1, 2 and 3 (i < 4); each request code is a separate
                // PendingIntent for the same intent, so each one needs its own lookup.
                for (int i = 1; i < 4; i++) {
                    pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
                    pendingIntent = PendingIntent.getService(appContext, i, bckServiceIntent, pendingIntentFlags);
                    cancelAlarm(alarmManager, pendingIntent);
                }

                // clear BackgroundTaskServiceState
                BackgroundTaskService.markStopped();
            } catch (Throwable ex) {
                // Catching Throwable also catches Errors; lookups after the failing one are not
                // attempted, and onAppUpgrade continues with the next step.
                log.error("could not cancel old alarms", ex);
            }
        }

        if (oldAppVersion < 1077000) {
            if (info != null) {
                // Scheduling is stored on the account info, so the task runs later through that
                // mechanism and not inside this call.
                info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
            }
        }

        if (oldAppVersion <= 1076070) {
            // The cleaner runs on its own thread and is not awaited. The bound is inclusive, so an
            // upgrade from exactly 1076070 runs it.
            new Thread(new AnnouncementsCleaner()).start();
        }
        if (oldAppVersion < 1077100) {
            if (info != null) {
                info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
            }
        }

        if (oldAppVersion < 1078000) {
            // Reset the last selected attachment types
            PreferenceRegistry.lastSelectedAttachmentType.clear();
            PreferenceRegistry.lastSelectedAttachmentCreateType.clear();
            PreferenceRegistry.lastSelectedAttachmentAttachType.clear();
        }

        if (oldAppVersion < 1079000) {
            // Force a user info refresh and reset the account limits cache
            AppPreferences.getDefaultPreferences()
                    .edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();
            AppPreferences.AccountLimitsCache.resetAccountLimitsRefreshTime();
        }

        if (oldAppVersion < 1079400) {
            // Reset the attachment types which would be out-of-range.

            PreferenceRegistry.IntPref[] prefs = {
                    PreferenceRegistry.lastSelectedAttachmentType,
                    PreferenceRegistry.lastSelectedAttachmentCreateType,
                    PreferenceRegistry.lastSelectedAttachmentAttachType,
            };

            for (PreferenceRegistry.IntPref pref : prefs) {
                // Keeps stored values 0 to 5 and clears anything above; for example, a stored 7 is
                // cleared and a stored 3 is kept.
                if (pref.get() > 5) {
                    pref.clear();
                }
            }

            // A single editor collects every removal, and the changes are written once by apply()
            // after the loop.
            SharedPreferences.Editor appPrefs = AppPreferences.getAppPreferences(context).edit();
            String[] oldKeys = new String[] {
                    "PromoUpgrade",
                    "AccountStatus",
                    "WebClipper",
                    "AddAccount",
                    "SearchedNotesListView",
                    "SearchedNotesListSortOrder",
                    "SearchedNotesListAscending",
                    "searchStorageScreen",
                    "reminderScreen",
                    "lastUpdateTime",
                    "InstallationCanceledForRevision",
                    "otherOptionsScreen",
                    "general",
                    "offline_nb",
                    "premium_settings",
                    "category_app_settings",
                    "video_category",
                    "subscription_reminder_shown_timestamp",
                    "OfflineNotebooks",
                    "navigation",
                    "business_library",
                    "UpsellDesktop",
                    "camera_settings",
                    "reminder_email_digest_setting",
                    "TutorialLoginState",
                    "TUTORIAL_STATE_MSG_OB_MAIN",
                    "TUTORIAL_STATE_MSG_OB_SEND",
                    "TUTORIAL_STATE_WC_OB_EXISTING",
                    "lastLinkedInContactSyncTime",
                    "multiTierEnabled",
                    "NEW_NOTE_BUTTON_CUSTOMIZATION",
            };
            // Keys that are not present are ignored, so it is fine for this list to name keys that
            // a given user never had.
            for (String k : oldKeys) {
                appPrefs.remove(k);
            }
            appPrefs.apply();
        }

        if (oldAppVersion < 1079530) {
            log.info("Upgrading to Version 8.0, enable searchindex", null);
            List<String> stop_words = OfflineSearchUtil.STOP_WORDS;
            AppPreferences
                    .getAppPreferences(Evernote.getAppContext())
                    .edit()
                    .putBoolean("ENABLE_OFFLINE_SEARCH", true)
                    .apply();

            // Offline search is enabled for everyone, but the index and cache are cleared only for
            // a logged-in account.
            if (account.isLoggedIn()) {
                SearchIndexManager.INSTANCE.clearSearchIndex(account);
                OfflineSearchIndex.requestClearSearchCache(account);
            }
        }

        if (oldAppVersion < 1079600) {
            AppPreferences.AccountLimitsCache.resetAccountLimitsRefreshTime();
        }

        // Read once and shared by the sort migration below; each edit() in that loop writes into
        // this same preference file.
        final SharedPreferences appPrefs = AppPreferences.getAppPreferences(Evernote.getAppContext());
        // Runs only when at least one of the two new sort keys is missing. When just one is
        // missing, the loop still rewrites both new keys from the old values.
        if (oldAppVersion < 1079760
                && (!appPrefs.contains(NoteCursorList.SortCriteria.getPrefKeyForTag("NoteListFragment"))
                || !appPrefs.contains(
                        NoteCursorList.SortCriteria.getPrefKeyForTag("NoteListFragmentREMINDER")))) {
            // Migrate the old note list sort options to the new sort criteria.
            int oldSortingPref;

            // Each pair maps an old int key (first) to a new sort criteria key (second). Index 0
            // is the note list and index 1 the reminder list, and the default case depends on that
            // order.
            List<Pair<String, String>> options = new ArrayList<>(2);
            options.add(
                    new Pair<String, String>(
                            "NoteListFragmentSORT_BY",
                            NoteCursorList.SortCriteria.getPrefKeyForTag("NoteListFragment")
                    ));

            options.add(
                    new Pair<String, String>(
                            "NoteListFragmentREMINDER_SORT_BY",
                            NoteCursorList.SortCriteria.getPrefKeyForTag("NoteListFragmentREMINDER")
                    ));

            for (int i = 0; i < options.size(); i++) {
                final Pair<String, String> option = options.get(i);
                // -1 stands for a missing old key and falls through to the default case.
                oldSortingPref = appPrefs.getInt(option.first, -1);
                // Reset the sort option first to apply the new sorting criteria
                appPrefs.edit().remove(option.first).apply();
                // Maps old codes to enum ordinals. For example, an old 4 stores
                // BY_DATE_CREATED_91.ordinal(), both 1 and 2 become BY_TITLE_AZ, and an unlisted
                // code such as 9, or the missing value -1, takes the list's default.
                switch (oldSortingPref) {
                    case 1:
                    case 2:
                        // Ordinals are what gets saved, so reordering the SortCriteria constants
                        // would change the meaning of the values stored here.
                        appPrefs.edit().putInt(option.second, NoteCursorList.SortCriteria.BY_TITLE_AZ.ordinal())
                                .apply();
                        break;
                    case 3:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_DATE_CREATED_19.ordinal())
                                .apply();
                        break;
                    case 4:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_DATE_CREATED_91.ordinal())
                                .apply();
                        break;
                    case 5:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_DATE_UPDATED_19.ordinal())
                                .apply();
                        break;
                    case 6:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_DATE_UPDATED_91.ordinal())
                                .apply();
                        break;
                    case 7:
                    case 8:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_NOTEBOOK_AZ.ordinal())
                                .apply();
                        break;
                    case 13:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_TASK_DUE_DATE_19.ordinal())
                                .apply();
                        break;
                    case 14:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_TASK_DATE_19.ordinal())
                                .apply();
                        break;
                    case 15:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_REMINDER_DATE_SECTIONS.ordinal())
                                .apply();
                        break;
                    case 16:
                        appPrefs.edit()
                                .putInt(option.second, NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK.ordinal())
                                .apply();
                        break;
                    case 22:
                        appPrefs.edit().putInt(option.second, NoteCursorList.SortCriteria.BY_NOTE_SIZE.ordinal())
                                .apply();
                        break;
                    default:
                        // The note list (i == 0) defaults to BY_DATE_UPDATED_91 and the reminder
                        // list (i == 1) defaults to BY_REMINDER_NOTEBOOK.
                        NoteCursorList.SortCriteria defaultSortCriteria =
                                i == 0 ? NoteCursorList.SortCriteria.BY_DATE_UPDATED_91 :
                                        NoteCursorList.SortCriteria.BY_REMINDER_NOTEBOOK;
                        appPrefs.edit().putInt(option.second, defaultSortCriteria.ordinal()).apply();
                }
                // This sits inside the loop, so it runs once for each option; both times it copies
                // the note list order to the notebook and tag lists.
                PreferenceRegistry.notebookListSortOrder.set(PreferenceRegistry.noteListSortOrder.get());
                PreferenceRegistry.tagListSortOrder.set(PreferenceRegistry.noteListSortOrder.get());
            }
            if (info != null) {
                // Resetting the last user sync time to 0 makes the user object be fetched again.
                info.setLastUserObjectSyncTime(0L);
            }
        }
        // Test preferences are cleared only when AppServices.features().isReady() returns false.
        if (oldAppVersion < 1079900 && !AppServices.features().isReady()) {
            log.info("onAppUpgrade - removing test preferences on non-internal build", null);
            PreferenceRegistry.clearTestPrefs();
        }

        if (oldAppVersion < 1079910) {
            log.info("onAppUpgrade - wiping all CommEngine state", null);
            CommEngineStateStore.wipeState();
        }

        // The whole migration needs account info. Every maintenance flag that the old default
        // preferences held as true is scheduled again through info; a missing flag counts as
        // false.
        if (oldAppVersion < 1080000) {
            if (info != null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                SharedPreferences defaultPrefs = AppPreferences.getDefaultPreferences();

                if (defaultPrefs.getBoolean(AccountInfo2.MaintenanceTask.EMPTY_TRASH.getPrefString(), false)) {
                    info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.EMPTY_TRASH);
                }
                if (defaultPrefs.getBoolean(
                        AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS.getPrefString(), false)) {
                    info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
                }
                if (defaultPrefs.getBoolean(
                        AccountInfo2.MaintenanceTask.MOVE_SNIPPET_TO_DB.getPrefString(), false)) {
                    info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.MOVE_SNIPPET_TO_DB);
                }
                if (defaultPrefs.getBoolean(
                        AccountInfo2.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY.getPrefString(), false)) {
                    info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
                }
                if (defaultPrefs.getBoolean(
                        AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES.getPrefString(), false)) {
                    info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES);
                }
                if (defaultPrefs.getBoolean(
                        AccountInfo2.MaintenanceTask.BIZ_SYNC_UPGRADE_V_583.getPrefString(), false)) {
                    info.scheduleMaintenanceTask(AccountInfo2.MaintenanceTask.BIZ_SYNC_UPGRADE_V_583);
                }

                // The contains check leaves info's own value alone when the old key never existed,
                // so the -1 default is never actually stored.
                if (defaultPrefs.contains("PREMIUM_EXPIRED_TIME")) {
                    info.setPremiumExpiredTime(defaultPrefs.getLong("PREMIUM_EXPIRED_TIME", -1L));
                }

                // Remove desktop alarm
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context,
                        "com.evernote.util.UpsellUtil$DesktopEducationCardFollowup"));
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
                // The desktop education followup is scheduled again only when an old alarm for it
                // was found and cancelled.
                if (cancelAlarm(alarmManager, pendingIntent)) {
                    UpsellHelper.DesktopEducation.rescheduleFollowup(account);
                }

                if (defaultPrefs
                        .contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
                    account.getClientHelper().desktopEducationFollowupEmailSentCount.set(defaultPrefs
                            .getInt("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0));
                }

                // Unlike the values above, this one is copied without a contains check, so a
                // missing key stores 0.
                info.setLastUsnChange(defaultPrefs.getLong("usn_change_time", 0));

                try {
                    // The old path is <storage root>/.usercache/user.dat; the file moves to the
                    // location returned for this account's type. Any exception is logged and the
                    // rest of the block still runs.
                    String oldObjectFilePath = new StringBuilder()
                            .append(AppServices.file().getStorageRoot())
                            .append(File.separator)
                            .append(".usercache")
                            .append(File.separator)
                            .append("user.dat").toString();
                    FileUtils.moveFile(
                            new File(oldObjectFilePath), EvernoteSession.getUserObjectFile(info.getType()));
                } catch (Exception ex) {
                    log.error("upgradeToBoba error", ex);
                }

                // Every entry of the old "billing" preference file is passed to the account's
                // billing preferences.
                info.getAccount().billing().getBillingPref().loadAll(
                        context.getSharedPreferences("billing",
                                Context.MODE_PRIVATE).getAll());

                SharedPreferences postitOldPref =
                        context.getSharedPreferences("postit", Context.MODE_PRIVATE);
                // restorePreferences returns early when the old "postit" file is empty, for
                // example on a fresh install.
                restorePreferences(
                        PostItSettingsActivity.getPostItPreferences(account), postitOldPref.getAll());

                //reset search history
                account.provider().delete(ProviderUris.SearchHistoryUris.searchHistoryUri, null, null);
                account.provider().delete(ProviderUris.LinkedSearchHistoryUris.linkedSearchHistoryUri, null, null);
            }
        }

        // Not tied to any version: runs on every upgrade when account info exists and the account
        // is active.
        if (info != null && account.isActive()) {
            AutoBackupManager.getInstance().syncEmailKeys();
        }
        // An upgrade from below 1079530 clears the index in both places; only this step starts
        // indexing again afterwards.
        if (oldAppVersion < 1080200 && account.isLoggedIn()) {
            // Clear the search index and cache, then start indexing again
            SearchIndexManager.INSTANCE.clearSearchIndex(account);
            OfflineSearchIndex.requestClearSearchCache(account);
            OfflineSearchIndex.startSearchIndexing(account);
        }

        if (oldAppVersion < 1080900) {
            // Goes through every account from the account manager, not only the current one.
            Iterator iterator = AppServices.accountManager().getAccounts().iterator();
            while (iterator.hasNext()) {
                Account iterLoggedAccount = (Account) iterator.next();
                // The feature is checked for each account, so accounts can differ in whether their
                // database is migrated.
                if (AppServices.features().checkFeature(FeatureAvailabilityChecker.FeatureType.WORKSPACES,
                        iterLoggedAccount)) {
                    try {
                        // Schedule a backfill of the workspace data
                        SQLiteDatabase workspaceDb = iterLoggedAccount.getDatabaseHelper().getWritableDatabase();
                        WorkspaceSyncer.Companion.migrateDatabase(iterLoggedAccount, workspaceDb);
                        log.info("onAppUpgrade(): Backfill scheduled", null);
                    } catch (Exception ex) {
                        // Log the failure and carry on with the other accounts.
                        log.error("onAppUpgrade(): Failed to schedule backfill.", ex);
                    }
                }
            }
        }

        // Uses <= so that users coming from exactly 1081210 are cleaned as well. A failed cleanup
        // skips only that one account.
        if (oldAppVersion <= 1081210) {
            if (!TaskNavigation.INSTANCE.isCeAccount()) {
                for (final Account iterAccount : AppServices.accountManager().getAccounts(true)) {
                    // Only accounts whose info reports that the database was created are cleaned.
                    if (iterAccount.info().isDbCreated()) {
                        try {
                            // blockingAwait waits on this thread until the cleanup completes and
                            // throws if it fails, so onAppUpgrade returns only after every
                            // eligible account has been processed.
                            new LinkedNoteCleaner().deleteDaldaRo(
                                    iterAccount.getDatabaseHelper().getWritableDatabase()).blockingAwait();
                        } catch (Exception e) {
                            log.error("Couldn't clean up database", e);
                        }
                    }
                }
            }
        }
    }
}
