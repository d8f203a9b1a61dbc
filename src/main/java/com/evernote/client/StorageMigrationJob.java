/*
 * Moves the logged-in account's data from the base data path to the storage root. A persisted
 * MigrationStatus records how far this has got and drives every decision. setupMigration runs at
 * login and either enables migration, cleans up after an earlier success or failure, or starts a
 * resync. runMigration, reached from the job or from doExternalMigrationRequest, copies the data
 * when there is room; otherwise it clears the cache, moves the data in place, or rejects the
 * migration. Every status change goes through applyMigrationStatus under the shared lock, which
 * persists the value and notifies listeners, while app and power events set the shared
 * copyCanceller to stop a copy in progress.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.android.job.Job;
import com.evernote.messages.MessageManager;
import com.evernote.provider.AccountDatabaseHelper;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * Runs as a background job whose whole state lives in static fields, so every instance and every
 * static entry point share one migration state guarded by lock.
 */
@SuppressLint("CommitPrefEdits")
public class StorageMigrationJob extends Job {
    protected final static Logger2 log = new Logger2(StorageMigrationJob.class.getSimpleName(), null);
    /**
     * Read once when the class loads, so later changes to the feature flag are not seen.
     */
    public final static boolean verboseLogging = com.evernote.util.Global2.features().isVerboseLogging();

    protected static final long timeoutMillis = TimeUnit.MINUTES.toMillis(10);
    /**
     * Null until loadMigrationPersistencesIfNeeded reads the stored value. isMigrationEnabled
     * treats null as disabled, so a caller that needs the stored state must go through
     * getMigrationStatus first.
     */
    static MigrationStatus migrationStatus = null;
    /**
     * Guards migrationStatus, paused, internalStorage, runningContext and syncReceiverRegistered.
     * Java monitors are reentrant, so methods that take it can call one another while it is held.
     */
    protected static final Object lock = new Object();
    /**
     * Set by pauseService and cleared again when an activity starts.
     */
    protected static boolean paused = false; //protected by (lock)
    /**
     * Assigned only in setupMigration, from the storage readiness check. While it is true,
     * isMigrationEnabled returns false and runMigration does not copy.
     */
    protected static boolean internalStorage = false; //protected by (lock)
    /**
     * Context of the runMigration call in progress, or null. runMigration clears it only if no
     * later call has replaced it.
     */
    protected static Context runningContext = null; //protected by (lock)
    /**
     * One canceller is shared by every copy, and interruptRunningInstance sets it.
     */
    protected static FileUtils.InterruptFlag copyCanceller = new FileUtils.InterruptFlag(false);
    /**
     * CopyOnWriteArrayList lets notifyListeners iterate a snapshot, so a listener can add or
     * remove listeners from inside its callback without a ConcurrentModificationException.
     */
    private static List<MigrationStatusListener> listeners = new CopyOnWriteArrayList<MigrationStatusListener>();
    /**
     * A single shared receiver instance. syncReceiverRegistered stops it being registered twice,
     * and it unregisters itself after the first sync-done broadcast.
     */
    private static SyncDoneReceiver syncDoneReceiver = new SyncDoneReceiver();
    protected static boolean syncReceiverRegistered = false; //protected by (lock)
    /**
     * Starts at 0, where no scenario branch is taken. setupMigration loads it only on builds that
     * are neither public nor beta.
     */
    public static int testScenario = 0;

    /**
     * Removes the stored key instead of writing 0. Because loading defaults to
     * MIGRATION_STATUS_DISABLED, the next load gives the same result either way. Listeners are
     * told the new status is disabled, with whatever getMigrationStatus returns at that moment as
     * the old status.
     */
    private static void clearPersistedStatus() {
        synchronized (lock) {
            try {
                MigrationStatus oldStatus = getMigrationStatus();
                SharedPreferences.Editor editor = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit();
                editor.remove("MIGRATION_SERVICE_STATUS_PREF");
                editor.commit();
                notifyListeners(oldStatus, MigrationStatus.MIGRATION_STATUS_DISABLED);
            } catch (Throwable e) {
                log.error("saveMigrationPersistences(): error: ", e);
            }
        }
    }

    /**
     * Tracks the event on a new thread after waiting beforeStart milliseconds, so the caller,
     * which may hold lock, returns at once. An interrupted sleep just sends the event early, and
     * tracking errors are only logged.
     */
    private static void reportEventAsync(final String action, final int beforeStart) {
        new Thread() {
            public void run() {
                try {
                    try {
                        Thread.sleep(beforeStart);
                    } catch (InterruptedException e) {
                    }
                    com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", action, null);
                } catch (Throwable e) {
                    log.error("reportGAEventAsync: error: ", e);
                }
            }
        }
                .start();
    }

    /**
     * Expects the new status to be in migrationStatus already. commit writes synchronously, so the
     * value is stored before applyMigrationStatus notifies listeners. A disabled status is saved
     * as an absent key through clearPersistedStatus.
     */
    private static void savePersistedStatus() {
        synchronized (lock) {
            if (migrationStatus == MigrationStatus.MIGRATION_STATUS_DISABLED) {
                clearPersistedStatus();
                return;
            }
            try {
                SharedPreferences.Editor editor = AppPreferences.getAppPreferences(Evernote.getAppContext()).edit();
                editor.putInt("MIGRATION_SERVICE_STATUS_PREF", migrationStatus.getValue());
                editor.commit();
            } catch (Throwable e) {
                log.error("saveMigrationPersistences(): error: ", e);
            }
        }
    }

    /**
     * The one path for changing the status: read the old value (loading it if needed), assign the
     * new one, persist it, then notify. All of this runs under lock, so listeners see changes in
     * the order they were made, on the caller's thread.
     */
    protected static void applyMigrationStatus(MigrationStatus newStatus) {
        synchronized (lock) {
            if (verboseLogging) {
                log.debug("setMigrationStatus: old status = " + StorageMigrationJob.migrationStatus + "  new status = " + newStatus, null);
            }
            MigrationStatus oldStatus = getMigrationStatus();
            StorageMigrationJob.migrationStatus = newStatus;
            savePersistedStatus();
            notifyListeners(oldStatus, StorageMigrationJob.migrationStatus);
        }
    }

    /**
     * Check-then-set done atomically under lock. It returns false and changes nothing when another
     * thread moved the status first. Example: two rechecks both read MIGRATION_STATUS_REJECTED;
     * the first sets MIGRATION_STATUS_REJECTED_RECHECKING and the second gets false.
     */
    public static boolean compareAndSetMigrationStatus(MigrationStatus currentKnown, MigrationStatus newStatus) {
        synchronized (lock) {
            if (currentKnown != getMigrationStatus()) {
                log.warn("setMigrationStatus - couldn't set because known status passed in didn't match actual: " + getMigrationStatus()
                                .name() + " currentKnown: " + currentKnown.name() + " newStatus: " + newStatus, null);
                return false;
            }
            applyMigrationStatus(newStatus);
            return true;
        }
    }

    /**
     * Decides the migration path at login. If storage is internal or the device looks rooted, the
     * outcome depends on the stored status: a done or manual-success status trashes leftovers and
     * ends disabled; a resync status restarts the resync; a disabled status stays disabled; any
     * other status clears the DB path, trashes both trees and starts a resync. With external
     * storage on an unrooted device, auto migration is enabled. A FileNotFoundException from the
     * readiness check disables migration.
     */
    public static void setupMigration(AccountInfo2 accountInfo) {
        // Test scenarios apply only on builds that are neither public nor beta. Scenario 1
        // disables migration before any state is read.
        if (!com.evernote.util.Global2.features().isPublicBuild() && !com.evernote.util.Global2.features().isBetaBuild()) {
            loadTestScenario();
            // TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN
            if (testScenario == 1) {
                log.debug("setupMigrateService(): disabled because TEST_SCENARIO_USE_EXTERNAL_MEMORY_ON_LOGIN", null);
                disableMigrationService();
                return;
            }
        }
        synchronized (lock) {
            try {
                loadMigrationPersistencesIfNeeded();
                // On a rooted device with external storage this stays false, yet the branch below
                // handles that case like internal storage. Migration therefore ends disabled or in
                // a resync; it is never enabled.
                internalStorage = com.evernote.util.Global2.file().isStorageReady();
                if (internalStorage || isDeviceRooted()) {
                    if (internalStorage) {
                        if (verboseLogging) {
                            log.debug("setupMigrateService(): account uses internal storage", null);
                        }
                    } else {
                        if (verboseLogging) {
                            log.debug("setupMigrateService(): account uses external storage rooted device!", null);
                        }
                        reportEventAsync("disabled_for_rooted_device", 500);
                    }
                    MigrationStatus status = StorageMigrationJob.migrationStatus;
                    if (status != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS && status !=
                            MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
                        if (status != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                            if (verboseLogging) {
                                log.debug("setupMigrateService(): Internal.First_TIME sMigrationStatus=" + StorageMigrationJob.migrationStatus.name(), null);
                            }
                            status = StorageMigrationJob.migrationStatus;
                            // After a recorded success, the top-level files under the base path
                            // are trashed and the trash is emptied. Control then falls through to
                            // disableMigrationService below.
                            if (status == MigrationStatus.MIGRATION_STATUS_DONE || status == MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS) {
                                moveStorageDirectoryDataFilesToTrash(true, null);
                                ProviderCacheUtils.cleanTrashes(false);
                            } else {
                                // Any other stored status here, such as auto, failed or a rejected
                                // one, counts as a failed migration. Both trees are trashed and a
                                // resync is started, and the return skips the final disable so the
                                // resync status stays.
                                log.debug("setupMigrateService(): Internal.First_TIME after migration FAILURE discovered", null);
                                if (accountInfo != null) {
                                    AccountDatabaseHelper.clearDBFilePath(accountInfo);
                                }
                                reportEventAsync("last_migration_failure_detected", 500);
                                moveStorageDirectoryDataFilesToTrash(false, null);
                                moveStorageDirectoryDataFilesToTrash(true, null);
                                ProviderCacheUtils.cleanTrashes(false);
                                startDelayedResync();
                                return;
                            }
                        }
                    } else {
                        // A resync that was in progress when the app last stopped is started
                        // again, keeping its status.
                        startDelayedResync();
                        return;
                    }
                } else {
                    if (verboseLogging) {
                        log.debug("setupMigrateService(): account uses external storage!", null);
                    }
                    // Not forced, so a status that is already enabled, such as a rejected one, is
                    // kept rather than reset to auto.
                    enableAutoMigration(false);
                    reportEventAsync("using_external", 500);
                    return;
                }
            } catch (FileNotFoundException ex) {
                log.error("setupMigrateService: EvernoteProvider.isEvernoteDataPathInternal() failed -> migration disabled", null);
            }
            // Reached after a recorded success, with a disabled status, or after the readiness
            // check threw.
            disableMigrationService();
        }
    }

    /**
     * Called from setupMigration with lock held. The status is set to resync-notify only when it
     * is not already a resync status, so a restart leaves it as it was. The sync starts on a new
     * thread after 3 seconds, so the caller is not held up.
     */
    private static void startDelayedResync() {
        MigrationStatus status = getMigrationStatus();
        if (status != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS && status != MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY) {
            applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY);
        }
        Runnable startSyncAndSetReceiverRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                startSyncAndSetReceiver();
            }
        };
        new Thread(startSyncAndSetReceiverRunnable).start();
    }

    /**
     * Returns false without registering when storage is external and no note is unsynced, handing
     * over to recheckRequiredMemory with cache clearing. Otherwise it registers SyncDoneReceiver
     * once and starts a sync if none is running. It returns true even when the receiver was
     * already registered.
     */
    public static boolean startSyncAndSetReceiver()  {
        if (verboseLogging) {
            log.debug("startSyncAndSetReceiver(): start", null);
        }
        com.evernote.client.Account account = com.evernote.util.Global2.defaultAccount();
        // Short-circuit: the unsynced note count is queried only when storage is external.
        if (!internalStorage && account.getNotesHelper().getUnsyncedNoteCount() <= 0) {
            recheckRequiredMemory(account, true);
            return false;
        } else {
            synchronized (lock) {
                // Checked under lock, so two callers, such as startSyncAsync and the delayed
                // resync, register the one receiver only once.
                if (!syncReceiverRegistered) {
                    Context context = Evernote.getAppContext();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.obnevio.action.SYNC_DONE");
                    context.registerReceiver(syncDoneReceiver, filter);
                    // The receiver is registered before the sync starts, so a sync that finishes
                    // quickly still reaches it with its done broadcast.
                    if (!SyncService.isSyncRunning()) {
                        if (verboseLogging) {
                            log.debug("startSyncAndSetReceiver(): === startSync", null);
                        }
                        SyncService.startSync(context, new SyncService.SyncOptions(), "StorageMigrationJob");
                    }
                    syncReceiverRegistered = true;
                    if (verboseLogging) {
                        log.debug("startSyncAndSetReceiver(): SyncDoneReceiver Registered", null);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Does the same as startSyncAndSetReceiver, but on a new thread, with no delay and with the
     * return value dropped.
     */
    public static void startSyncAsync(){
        Runnable startSyncAndSetReceiverRunnable = new Runnable() {
            @Override
            public void run() {
                startSyncAndSetReceiver();
            }
        };
        new Thread(startSyncAndSetReceiverRunnable).start();
    }

    //will throw exception to indicate failure
    private static void switchPrefsToInternalStorage(com.evernote.client.Account account) throws Exception {
        // Rewrites the stored DB file path by replacing the base path with the storage root.
        // Example: base "/a/ext", root "/b/int" and "/a/ext/db/x.db" give "/b/int/db/x.db".
        // String.replace changes every occurrence, and a path without the base path is stored
        // unchanged. Exceptions propagate, which aborts the caller's migration step.
        String extDataStorePath = com.evernote.util.Global2.file().getBasePath();
        String intDataStorePath = com.evernote.util.Global2.file().getStorageRoot();
        String extDbFilePath = account.settings().getLastDbFilePath();

        log.debug("switchPrefsToInternalStorage(): EXTERNAL->TO->INTERNAL SWITCH preferences", null);
        // TEST_SCENARIO_SKIP_CHANGE_DB_PATH
        if (testScenario == 11) {
            log.debug("setupMigrateService(): setLastDBFilePath is skipped, because of TEST_SCENARIO_SKIP_CHANGE_DB_PATH", null);
        } else {
            String intDbFilePath = extDbFilePath.replace(extDataStorePath, intDataStorePath);
            account.settings().setLastDbFilePath(intDbFilePath, true);
        }
    }

    /**
     * Plays one tone on the alarm stream for duration milliseconds at the given volume. Within
     * this class it is called only in test scenarios 4 and 6, around a 10 second pause.
     */
    protected static void playTone(int duration, int volume) {
        ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, volume);
        toneGenerator.startTone(93, duration);
    }

    /**
     * Synchronous counterpart of reportEventAsync, using the same category and label.
     */
    public static void reportCopyEvent(String action) {
        com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", action, null);
    }

    /**
     * Runs the whole migration on the job's thread and always reports success. runMigration
     * catches and logs its own exceptions, and migrateUserData tracks its outcomes.
     */
    @NonNull
    @Override
    protected Job.Result onRunJob(Job.Params params) {
        runMigration(getContext());
        return Job.Result.SUCCESS;
    }

    /**
     * Connecting or disconnecting power does the same thing: it stops a running copy, and only
     * while migration is enabled and not paused. Neither event starts a new run.
     */
    public static class PowerConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug("StorageMigrationService: PowerConnectionReceiver: onReceive: action = " + action, null);
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                synchronized (lock) {
                    if (!isMigrationEnabled() || paused) {
                        return;
                    }
                    interruptRunningInstance();
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                synchronized (lock) {
                    if (!isMigrationEnabled() || paused) {
                        return;
                    }
                    interruptRunningInstance();
                    long timeout = timeoutMillis;
                }
            }
        }
    }

    /**
     * Returns whether the listener had been registered.
     */
    public static boolean removeListener(MigrationStatusListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Sets the scenario directly, unlike loadTestScenario, and then refreshes the message manager.
     */
    public static void updateTestScenario(int newValue) {
        log.debug("=======updateTestScenario(): newValue=" + newValue, null);
        StorageMigrationJob.testScenario = newValue;
        MessageManager.getInstance().refresh();
    }

    /**
     * Returns true when hasEnoughRoom passes. With tryClearCache it clears the account cache and
     * checks once more; a cache error is logged and the second check still runs. Any other error
     * yields false.
     */
    public static boolean switchToAutoupdateIfEnoughRoom(boolean tryClearCache) {
        Context context = Evernote.getAppContext();
        try {
            if (hasEnoughRoom(context)) {
                return true;
            } else if (tryClearCache) {
                com.evernote.client.Account account = com.evernote.util.Global2.accountManager().getAccount();
                try {
                    ProviderCacheUtils.clearCache(context, account, false, null);
                } catch (Exception e) {
                    log.error("switchToAutoupdateIfEnoughRoom():clearCache error: ", e);
                }
                if (hasEnoughRoom(context)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            log.error("switchToAutoupdateIfEnoughRoom():  error: ", e);
        }
        return false;
    }

    /**
     * One-shot receiver: after the first sync-done broadcast it unregisters itself and clears
     * syncReceiverRegistered, so startSyncAndSetReceiver can register it again.
     */
    public static class SyncDoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.debug("SyncDoneReceiver: onReceive: action = " + action, null);
            if ("com.obnevio.action.SYNC_DONE".equals(action)) {
                synchronized (lock) {
                    // With external storage, a finished sync lifts a dirty rejection by forcing
                    // the unrejected-notify status, and leaves every other status as it is. With
                    // internal storage, the finished resync marks manual success.
                    if (!internalStorage) {
                        if (migrationStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY ||
                                migrationStatus == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                            enableAutoMigration(true);
                        }
                    } else {
                        applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS);
                    }
                    // The flag is cleared and the receiver unregistered inside the same lock, so
                    // startSyncAndSetReceiver cannot see the flag set for a receiver that is being
                    // removed.
                    syncReceiverRegistered = false;
                    Evernote.getAppContext().unregisterReceiver(this);
                }
            }
        }
    }

    /**
     * Thrown by copyOrMoveUserData when the source digest differs from the copy's digest, so
     * migrateUserData can track this case separately.
     */
    public static class MD5MismatchException extends Exception {
        public MD5MismatchException(String message) {
            super(message);
        }
    }

    /**
     * The int values are the ones stored in preferences. Changing one would make fromValue map an
     * already stored value to a different status.
     */
    public enum MigrationStatus {
        MIGRATION_STATUS_DISABLED(0),
        MIGRATION_STATUS_AUTO(1),
        MIGRATION_STATUS_DONE(2),
        MIGRATION_STATUS_FAILED(3),
        MIGRATION_STATUS_REJECTED(4),
        MIGRATION_STATUS_REJECTED_NOTIFY(5),
        MIGRATION_STATUS_REJECTED_DIRTY(6),
        MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY(7),
        MIGRATION_STATUS_REJECTED_RECHECKING(8),
        MIGRATION_STATUS_UNREJECTED_NOTIFY(9),
        MIGRATION_STATUS_MANUAL_READY(10),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS(11),
        MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY(12),
        MIGRATION_STATUS_MANUAL_SUCCESS(13);

        private int mValue;

        MigrationStatus(int num) {
            mValue = num;
        }

        /**
         * Returns null for a value outside 0 to 13. loadMigrationPersistencesIfNeeded then leaves
         * migrationStatus null, so the next call reads the preference again.
         */
        public static MigrationStatus fromValue(int value) {
            MigrationStatus ret = null;
            switch (value) {
                case 0:
                    ret = MIGRATION_STATUS_DISABLED;
                    break;
                case 1:
                    ret = MIGRATION_STATUS_AUTO;
                    break;
                case 2:
                    ret = MIGRATION_STATUS_DONE;
                    break;
                case 3:
                    ret = MIGRATION_STATUS_FAILED;
                    break;
                case 4:
                    ret = MIGRATION_STATUS_REJECTED;
                    break;
                case 5:
                    ret = MIGRATION_STATUS_REJECTED_NOTIFY;
                    break;
                case 6:
                    ret = MIGRATION_STATUS_REJECTED_DIRTY;
                    break;
                case 7:
                    ret = MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY;
                    break;
                case 8:
                    ret = MIGRATION_STATUS_REJECTED_RECHECKING;
                    break;
                case 9:
                    ret = MIGRATION_STATUS_UNREJECTED_NOTIFY;
                    break;
                case 10:
                    ret = MIGRATION_STATUS_MANUAL_READY;
                    break;
                case 11:
                    ret = MIGRATION_STATUS_RESYNC_IN_PROGRESS;
                    break;
                case 12:
                    ret = MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY;
                    break;
                case 13:
                    ret = MIGRATION_STATUS_MANUAL_SUCCESS;
                    break;
            }
            return ret;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns the constant name, for example MIGRATION_STATUS_DONE, which is what the log
         * lines print.
         */
        @NonNull
        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * Returns false without checking on builds that are not public, beta or pre-release. Otherwise
     * it runs four checks in order and stops at the first positive one: build tags with test-keys
     * or dev-keys, a Superuser.apk in the system app folder, a su binary at a known path, and a su
     * found by which. Any error counts as not rooted.
     */
    public static boolean isDeviceRooted() {
        if (!com.evernote.util.Global2.features().isPublicBuild() && !com.evernote.util.Global2.features().isBetaBuild() && !com.evernote.util.Global2.features().isPreReleaseBuild()) {
            return false;
        }
        try {
            long time = System.currentTimeMillis();
            // get from build info
            String tags = Build.TAGS;
            if (verboseLogging) {
                log.debug("isRooted: checkRootMethod1(): buildTags=" + tags, null);
            }

            boolean result = false;
            // Null tags count as no match, and the file checks still run.
            if (tags != null && (tags.contains("test-keys") || tags.contains("dev-keys"))) {
                result = true;
            }

            if (!result) {
                // check if /system/app/Superuser.apk is present
                File file = new File("/system/app/Superuser.apk");
                if (file.exists()) {
                    if (verboseLogging) {
                        log.debug("isRooted: checkRootMethod2(): '/system/app/Superuser.apk' exists", null);
                    }
                    result = true;
                }
            }

            if (!result) {
                result = hasSuFile();
            }

            if (!result) {
                // try executing "which su"
                result = hasSuInPath();
            }
            if (verboseLogging) {
                log.debug("isDeviceRooted: result: " + result + "; time = " + (System.currentTimeMillis() - time), null);
            }
            return result;
        } catch (Throwable e) {
            log.error("isDeviceRooted: error", e);
            return false;
        }
    }

    /**
     * Checks each fixed path in turn and stops at the first one that exists.
     */
    private static boolean hasSuFile() {
        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                if (verboseLogging) {
                    log.debug("isRooted: checkRootMethod3(): file exists for path=" + path, null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs which su and counts any first line of output as found. Empty output, a missing which
     * binary or any exception gives false. The process is destroyed in finally so it does not
     * outlive the check.
     */
    private static boolean hasSuInPath() {
        boolean result;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String firstLine = in.readLine();

            if (verboseLogging) {
                log.debug("isRooted: checkRootMethod4(): firstLine=" + firstLine, null);
            }

            result = (firstLine != null);

        } catch (Throwable e) {
            result = false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Requires internal free space strictly above the external data size plus 20 MiB (20971520
     * bytes). Example: 100 MiB of external data needs more than 120 MiB free internally, and
     * exactly 120 MiB fails.
     */
    private static boolean hasEnoughRoom(Context context) {
        long internalFreeSpace = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
        long externalSize = com.evernote.storage.StorageManager.getDirectorySize(context.getExternalFilesDir(null), com.evernote.util.MemoryUtils.getExternalBlockSize());
        return internalFreeSpace > (externalSize + 20 * 1024 * 1024);
    }

    /**
     * Deletes the direct children of dir, including whole subdirectories. With ignoreSystemFiles,
     * entries whose names start with a dot or "ga", or equal "bootstrap", are kept. A missing or
     * unlistable dir is left alone, and failed deletes are ignored.
     */
    public static void clearDirectory(File dir, boolean ignoreSystemFiles) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (ignoreSystemFiles) {
                        String fileName = file.getName();
                        if (fileName.startsWith(".") || fileName.startsWith("ga") || fileName.equals("bootstrap")) {
                            continue;
                        }
                    }

                    if (file.isDirectory()) {
                        FileUtils.deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Copies or moves fromDir into toDir using one buffer of bufferSize bytes, which the MD5 pass
     * reuses. When copying with verifyMd5, the digest filled during the copy is compared with a
     * fresh digest of the source, and any difference throws MD5MismatchException. Exceptions from
     * the copy or the digest propagate to migrateUserData.
     */
    private static void copyOrMoveUserData(Context context, File fromDir, File toDir, int bufferSize, boolean clearDestination,
            boolean verifyMd5, FileUtils.InterruptFlag canceller, boolean move) throws Exception {
        byte[] buffer = new byte[bufferSize];
        long time = System.currentTimeMillis();
        if (verboseLogging) {
            // The directory is walked for its size only with verbose logging, and the log line
            // then reports how long the walk took.
            long occupied = com.evernote.storage.StorageManager.getDirectorySize(context.getExternalFilesDir(null), com.evernote.util.MemoryUtils.getExternalBlockSize());
            log.debug("copyOrMoveUserData(): ============= " + (move ? "MOVE" : "COPY") + " from: " + fromDir.getAbsolutePath()
                    + "\n to: " + toDir.getAbsolutePath() + "\n ocupied = " + occupied + " time_for_calcsize="
                    + (System.currentTimeMillis() - time), null);
        } else {
            log.debug("copyOrMoveUserData(): ============= " + (move ? "MOVE" : "COPY") + " from: " + fromDir.getAbsolutePath()
                    + "\n to: " + toDir.getAbsolutePath(), null);
        }
        // Clearing keeps the destination's dot, "ga" and "bootstrap" entries, as clearDirectory
        // does with ignoreSystemFiles.
        if (clearDestination) {
            clearDirectory(toDir, true);
        }
        long copyTime = System.currentTimeMillis();
        // digest of the copied data, compared with the source afterwards
        MessageDigest digest = MessageDigest.getInstance("MD5");
        FileUtils.copyOrMoveDirectory(fromDir, toDir, buffer, digest, canceller, true, move);
        log.debug("copyOrMoveUserData(): COPY end - time: " + (System.currentTimeMillis() - copyTime), null);
        // Skipped for a move, so a move never throws MD5MismatchException.
        if (verifyMd5 && !move) {
            long md5Time = System.currentTimeMillis();
            byte[] srcMd5 = FileUtils.computeMd5(fromDir, buffer, canceller, true);
            byte[] destMd5 = digest.digest();
            log.debug("copyOrMoveUserData(): MD5 end - time: " + (System.currentTimeMillis() - md5Time), null);
            log.debug("copyOrMoveUserData(): srcMd5=" + Arrays.toString(srcMd5), null);
            log.debug("copyOrMoveUserData(): desteMD5=" + Arrays.toString(destMd5), null);
            log.debug("copyOrMoveUserData(): MD5s are equal = " + Arrays.equals(srcMd5, destMd5), null);
            // Any difference fails the whole migration. The exception reaches migrateUserData,
            // where it is tracked as "md5_mismatch" on top of the general failure.
            if (!Arrays.equals(srcMd5, destMd5)) {
                throw new MD5MismatchException("copyOrMoveUserData(): MD5s are not equal");
            }
        }
        log.debug("copyOrMoveUserData(): ============= " + (move ? "MOVE" : "COPY") + " END =============", null);
    }

    /**
     * Loads only while the status is null, so a loaded status is never read again. A missing key
     * defaults to disabled, and a read error also sets disabled.
     */
    private static void loadMigrationPersistencesIfNeeded() {
        synchronized (lock) {
            if (migrationStatus != null) {
                return;
            }
            try {
                SharedPreferences pref = AppPreferences.getAppPreferences(Evernote.getAppContext());
                int intData = pref.getInt("MIGRATION_SERVICE_STATUS_PREF", MigrationStatus.MIGRATION_STATUS_DISABLED.getValue());
                migrationStatus = MigrationStatus.fromValue(intData);
            } catch (Throwable e) {
                log.error("loadMigrationPersistencesIfNeeded(): error: ", e);
                migrationStatus = MigrationStatus.MIGRATION_STATUS_DISABLED;
            }
        }
    }

    /**
     * Returns 0 on public and beta builds. Otherwise it parses the test preference, falling back
     * to 0 when the value is not a number. testScenario is reset first, so a failed parse never
     * keeps an old value.
     */
    public static int loadTestScenario() {
        testScenario = 0;
        if (com.evernote.util.Global2.features().isPublicBuild() || com.evernote.util.Global2.features().isBetaBuild()) {
            return testScenario;
        }

        String testScenarioAsString = com.evernote.PreferenceRegistry.TestPrefs.storageMigrationScenario.get();
        testScenario = 0;
        try {
            testScenario = Integer.parseInt(testScenarioAsString);
        } catch (Exception ignore) {
        }
        return testScenario;
    }

    /**
     * Does nothing unless an account is logged in. It stops sync and then picks a path: copy if
     * there is room; otherwise clear the cache and copy if that made room; otherwise, on a storage
     * shared with external, move in place when no note is unsynced or reject as dirty if one is;
     * otherwise reject. A successful copy switches the DB path, marks done and kills the process,
     * and a move attempt kills the process whether or not it succeeded.
     */
    private static void migrateUserData(@NonNull Context context) {
        com.evernote.client.Account account = com.evernote.util.Global2.defaultAccount();
        if (!account.isLoggedIn()) {
            log.debug("migrateUserData(): not logged in", null);
            return;
        }
        log.debug("migrateUserData(): start", null);


        // once sync has been disabled it is released again on every way out
        boolean syncDisabled = false;
        // Set before disableAndStopSync, so the finally clears the disableSync preference even if
        // that call throws.
        try {
            // With internal storage there is nothing to copy, so migration is turned off.
            if (internalStorage) {
                log.debug("migrateUserData(): already internal", null);
                disableMigrationService();
                return;
            }

            com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_started", null);
            syncDisabled = true;
            EvernoteService.disableAndStopSync();
            // Scenario 8 rejects right after sync is stopped, and the finally re-enables sync.
            if (testScenario == 8) {
                log.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY", null);
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_rejected", null);
                applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                return;
            }
            File fromDir = new File(com.evernote.util.Global2.file().getBasePath());
            File toDir = new File(com.evernote.util.Global2.file().getStorageRoot());

            // Scenario 2 skips only this first attempt and reaches the cache-clearing path.
            // Scenarios 3, 6, 7 and 8 also skip the second copy attempt.
            if (hasEnoughRoom(context) && !(testScenario == 2 ||
                    testScenario == 3 ||
                    testScenario == 6 ||
                    testScenario == 7 ||
                    testScenario == 8)) {
                if (testScenario == 4) {
                    playTone(100, 50);
                    Thread.sleep(10000);
                    playTone(200, 100);
                }
                // Copies in 32 KiB chunks, clearing the destination first and verifying MD5. It
                // uses the shared canceller, so foreground, background, power or pause events can
                // stop it.
                copyOrMoveUserData(context, fromDir, toDir, 32 * 1024, true, true, copyCanceller, false);
                // TEST_SCENARIO_EXCEPTION_ON_COPY
                if (testScenario == 5) {
                    throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_COPY");
                }
            } else {
                // Cache clearing can also be interrupted through copyCanceller, and its duration
                // is logged.
                long time = System.currentTimeMillis();
                ProviderCacheUtils.clearCache(context, account, false, copyCanceller);
                log.debug("migrateUserData: clearCache time: " + (System.currentTimeMillis() - time), null);
                if (hasEnoughRoom(context) && !(testScenario == 3 ||
                        testScenario == 6 ||
                        testScenario == 7 ||
                        testScenario == 8)) {
                    copyOrMoveUserData(context, fromDir, toDir, 32 * 1024, true, true, copyCanceller, false);
                } else if (com.evernote.storage.StorageManager.isInternalSameSpaceAsExternal()) {
                    if (account.getNotesHelper().getUnsyncedNoteCount() == 0) {
                        //move instead
                        try {
                            // The DB path is switched under lock before the move. The move gets no
                            // canceller, so copyCanceller does not reach it.
                            synchronized (lock) {
                                switchPrefsToInternalStorage(account);
                                if (testScenario == 6) {
                                    playTone(100, 50);
                                    Thread.sleep(10000);
                                    playTone(200, 100);
                                }
                                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_started", null);
                                copyOrMoveUserData(context, fromDir, toDir, 32 * 1024, true, true, null, true);
                                // TEST_SCENARIO_EXCEPTION_ON_MOVE
                                if (testScenario == 7) {
                                    throw new Exception("Simulated exception for TEST_SCENARIO_EXCEPTION_ON_MOVE");
                                }
                                applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);
                                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_success", null);
                                log.debug("migrateUserData(): MOVING SUCCESS", null);
                            }
                        } catch (Throwable e) {
                            // A failed move is tracked and logged but not rethrown, so the lines
                            // below still re-enable sync and kill the process.
                            try {
                                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_failure", null);
                                if (e instanceof MD5MismatchException) {
                                    com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "md5_mismatch", null);
                                }
                                log.debug("migrateUserData(): MOVING: error", e);
                            } catch (Throwable ignore) {
                            }
                        }
                        // Sync is re-enabled here because the finally below does not run once the
                        // process is killed.
                        log.debug("migrateUserData(): MOVING: BEFORE KILL PROCESS", null);
                        com.evernote.PreferenceRegistry.disableSync.clear();
                        Thread.sleep(2000);
                        com.evernote.util.Global2.evernoteProcess().kill();
                        return;

                    } else {
                        // Unsynced notes block the move. The dirty-rejected status lets
                        // SyncDoneReceiver or recheckRequiredMemory lift the rejection later.
                        log.debug("migrateUserData(): MOVING: no moving because there are dirty notes", null);
                        com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "moving_dirty", null);
                        applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                        return;
                    }
                } else {
                    // Still not enough room, and the storages are separate: the migration is
                    // rejected with the notify variant of the status.
                    log.debug("migrateUserData(): MOVING: set MIGRATION_STATUS_REJECTED_NOTIFY", null);
                    com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_rejected", null);
                    applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                    return;
                }
            }

            // Reached only after a successful copy. It switches the DB path, marks done,
            // re-enables sync and kills the app's own process; the finally does not run after the
            // kill.
            synchronized (lock) {
                switchPrefsToInternalStorage(account);
                applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_DONE);
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_success", null);
                com.evernote.PreferenceRegistry.disableSync.clear();
                Thread.sleep(2000);
                log.debug("migrateUserData(): SUCCESS: BEFORE KILL PROCESS", null);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } catch (Throwable e) {
            // An interrupt through copyCanceller is tracked as interrupted and not reported as an
            // error. Other failures are tracked, with md5_mismatch added for a digest difference,
            // and reported. The status is left unchanged in both cases.
            if (e instanceof FileUtils.FileInterruptedException) {
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_interrupted", null);
                log.debug("migrateUserData(): interrupted ", null);
            } else {
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_failure", null);
                if (e instanceof MD5MismatchException) {
                    com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "md5_mismatch", null);
                }
                ErrorReporter.report(e);
            }
        } finally {
            // Re-enables sync on every exit after sync was stopped, including the early returns
            // above.
            if (syncDisabled) {
                com.evernote.PreferenceRegistry.disableSync.clear();
            }
        }
        log.debug("migrateUserData():  end", null);
    }

    /**
     * With true, trashes the top-level entries under the base path; with false, those under the
     * storage root. Dot, "ga" and "bootstrap" entries are kept. A null flag fails on unboxing and,
     * like any error, is only logged.
     */
    public static void moveStorageDirectoryDataFilesToTrash(Boolean toInternalStorage, List<File> guids) {
        try {
            String dataStorePath = toInternalStorage ? com.evernote.util.Global2.file().getBasePath() : com.evernote.util.Global2.file().getStorageRoot();

            File dataStore = new File(dataStorePath);
            if (dataStore.exists()) {
                File[] files = dataStore.listFiles();
                if (files != null) {
                    for (File file : files) {
                        String fileName = file.getName();
                        if (fileName.startsWith(".") || fileName.startsWith("ga") || fileName.equals("bootstrap")) {
                            continue;
                        }

                        ProviderCacheUtils.moveFileToTrash(file, null);
                    }
                }
            }

        } catch (Throwable e) {
            log.error("moveStorageDirectoryDataFilesToTrash(): error: ", e);
        }
    }

    /**
     * Loads the stored status on first use, so it returns null only when the stored value is
     * unknown to fromValue.
     */
    public static MigrationStatus getMigrationStatus() {
        synchronized (lock) {
            loadMigrationPersistencesIfNeeded();
            return migrationStatus;
        }
    }

    /**
     * Stops any running copy first. The status and preference are cleared only when the status was
     * not already disabled.
     */
    public static void disableMigrationService() {
        synchronized (lock) {
            if (verboseLogging) {
                log.debug("disableMigrationService(): sServiceEnabled(old)=" + (migrationStatus == null ? null : migrationStatus.name()), null);
            }
            interruptRunningInstance();
            if (migrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED) {
                StorageMigrationJob.migrationStatus = MigrationStatus.MIGRATION_STATUS_DISABLED;
                clearPersistedStatus();
            }
        }
    }

    /**
     * Without force, an already enabled status (anything but disabled, while storage is external)
     * is kept. Otherwise the status becomes auto, or unrejected-notify when forced.
     */
    public static void enableAutoMigration(boolean force) {
        synchronized (lock) {
            if (verboseLogging) {
                log.debug("enableAutoMigration(): sServiceEnabled(old)=" + (migrationStatus == null ? null : migrationStatus.name()), null);
            }
            if (!force && isMigrationEnabled()) {
                return;
            }
            applyMigrationStatus(force ? MigrationStatus.MIGRATION_STATUS_UNREJECTED_NOTIFY : MigrationStatus.MIGRATION_STATUS_AUTO);
            return;
        }
    }

    public static Uri getMigrationHelpUri() {
        return Uri.parse("https://help.example/guide/android-data/");
    }

    /**
     * Only interrupts a running copy; nothing here starts a new run.
     */
    public static void onAppForeground() {
        if (isMigrationEnabled() && !paused) {
            if (verboseLogging) {
                log.debug("onAppForeground(): ===========", null);
            }
            interruptRunningInstance();
        }
    }

    /**
     * Clears paused, and only while migration is enabled. It neither interrupts nor starts a run.
     */
    public static void onActivityStarted(Activity activity) {
        if (isMigrationEnabled()) {
            if (verboseLogging) {
                log.debug("onActivityStarted(): =========== activity=" + activity, null);
                log.debug("resumeService(): ===========", null);
            }
            synchronized (lock) {
                paused = false;
            }
        }
    }

    /**
     * Interrupts a running copy under lock while migration is enabled and not paused.
     */
    public static void onAppBackground() {
        synchronized (lock) {
            if (isMigrationEnabled() && !paused) {
                if (verboseLogging) {
                    log.debug("onAppBackground(): ===========", null);
                }
                interruptRunningInstance();
                int count = Evernote.svgCrashCount;
            }
        }
    }

    /**
     * runMigration, the power receiver and the foreground and background hooks all skip while
     * paused.
     */
    public static void pauseService() {
        if (verboseLogging) {
            log.debug("pauseService(): ===========", null);
        }
        synchronized (lock) {
            interruptRunningInstance();
            paused = true;
        }
    }

    /**
     * Only sets the shared flag. runMigration resets it to false at its next start, so an
     * interrupt affects just the run in progress.
     */
    protected static void interruptRunningInstance() {
        if (verboseLogging) {
            log.debug("interruptRunningInstance(): before lock() sRunningContext=" + runningContext, null);
        }
        synchronized (lock) {
            copyCanceller.setInterrupted(true);
        }
    }

    /**
     * Reads the fields without taking lock and does not load the stored status, so it stays false
     * until the status has been loaded.
     */
    protected static boolean isMigrationEnabled() {
        return (migrationStatus != null && migrationStatus != MigrationStatus.MIGRATION_STATUS_DISABLED && !internalStorage);
    }

    /**
     * Runs on a new thread and acts only on the four rejected statuses, claiming the check by
     * moving to rejected-rechecking. Enough room, or a shared storage with no unsynced notes,
     * forces unrejected-notify. A shared storage with unsynced notes goes to dirty when it was
     * dirty-notify, and to dirty-notify otherwise. Any other case goes to rejected when it was
     * rejected-notify, and to rejected-notify otherwise.
     */
    public static void recheckRequiredMemory(final com.evernote.client.Account account, final boolean tryClearCache) {
        log.debug("recheckRequiredMemory: current state:" + getMigrationStatus(), null);
        Thread recheckThread = new Thread() {
            public void run() {
                try {
                    MigrationStatus currentKnown = getMigrationStatus();
                    if (currentKnown != MigrationStatus.MIGRATION_STATUS_REJECTED &&
                            currentKnown != MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY &&
                            currentKnown != MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY &&
                            currentKnown != MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                        log.info("recheckRequiredMemory status isn't in a place to need rechecking, so skipping - current state:" + currentKnown, null);
                        return;
                    }
                    // If another thread changed the status after it was read, this recheck stops,
                    // so concurrent rechecks run the check only once.
                    if (!compareAndSetMigrationStatus(currentKnown, MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING)) {
                        return;
                    }
                    // Scenarios 9 and 10 wait 2 seconds in the rechecking state and skip the room
                    // check. Scenario 9 then forces the plain rejected branch, and scenario 10 the
                    // dirty branch.
                    if (testScenario == 10 || testScenario == 9) {
                        Thread.sleep(2000);
                    }
                    if (testScenario != 10 && testScenario != 9 && switchToAutoupdateIfEnoughRoom(tryClearCache)) {
                        enableAutoMigration(true);
                    } else if (testScenario != 9 &&
                            (testScenario == 10 || com.evernote.storage.StorageManager.isInternalSameSpaceAsExternal())) {
                        if (testScenario != 10 && account.getNotesHelper().getUnsyncedNoteCount() <= 0) {
                            enableAutoMigration(true);
                        } else {
                            if (currentKnown == MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY) {
                                applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY);
                            } else {
                                applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY);
                            }
                        }
                    } else {
                        // Example: from REJECTED_NOTIFY with separate storages and no room, the
                        // status ends at REJECTED; a later recheck from REJECTED moves it back to
                        // REJECTED_NOTIFY.
                        if (currentKnown == MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY) {
                            applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED);
                        } else {
                            applyMigrationStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_NOTIFY);
                        }
                    }
                } catch (Throwable t) {
                    log.error("Error rechecking memory", t);
                }
            }
        };
        recheckThread.start();
    }

    /**
     * Resets copyCanceller under lock and skips with copying_not_ready when migration is off or
     * paused; otherwise it records its context. After emptying the cache dir it calls
     * migrateUserData, then clears runningContext if it still refers to this call.
     */
    protected static void runMigration(Context context) {
        synchronized (lock) {
            // Resetting before the checks discards interrupts left by earlier runs. An interrupt
            // arriving after this point is caught by the second check below or during the copy.
            copyCanceller.setInterrupted(false);
            if (!isMigrationEnabled() || paused) {
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_ready", null);
                return;
            } else {
                runningContext = context;
            }
        }
        long total_time = System.currentTimeMillis();

        // Rechecked outside lock because another thread may have interrupted, disabled or paused
        // migration after the lock was released.
        try {
            // if we were interrupted, stop here
            if (copyCanceller.isInterrupted() || !isMigrationEnabled() || paused) {
                log.info("onHandleIntent: Service is interrupted, return", null);
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_ready", null);
                return;
            }
            if (internalStorage) {
                log.error("onHandleIntent(): ALREADY INTERNAL", null);
            } else {
                // The app cache dir is emptied, keeping dot, "ga" and "bootstrap" entries, before
                // the copy. Exceptions that escape migrateUserData are logged below.
                File cacheDir = Evernote.getAppContext().getCacheDir();
                //remove existing cache dir
                clearDirectory(cacheDir, true);
                migrateUserData(Evernote.getAppContext());
            }
        } catch (Exception e) {
            log.error("onHandleIntent: StorageMigrationService error", e);
        } finally {
            total_time = System.currentTimeMillis() - total_time;
            log.debug("onHandleIntent: total time to run = " + total_time + " millis", null);
            synchronized (lock) {
                if (runningContext == context) {
                    runningContext = null;
                }
            }
        }
    }

    /**
     * Runs only while migration is enabled, and only when the app is not visible and the account
     * manager is not busy, both before and after a 3 second wait. Otherwise it tracks
     * copying_not_bgr. The migration runs on the caller's thread.
     */
    public static void doExternalMigrationRequest(Context context) {
        if (isMigrationEnabled()) {
            if (verboseLogging) {
                log.debug("doExternalMigrationRequest:  service=" + context, null);
            }
            if (!com.evernote.util.Global2.visibility().isActive() && !com.evernote.util.Global2.accountManager().isBusy()) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException exp) {
                }
                if (com.evernote.util.Global2.visibility().isActive() || com.evernote.util.Global2.accountManager().isBusy()) {
                    com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_bgr", null);
                    return;
                }
                runMigration(context);
            } else {
                com.evernote.client.tracker.Tracker2.trackEvent("internal_android_data_storage", "copying_from_external_v705", "copying_not_bgr", null);
            }
        }
    }

    /**
     * A listener that is already present is not added again.
     */
    public static void addListener(MigrationStatusListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Runs each listener on the caller's thread. Both callers in this class hold lock while
     * calling this.
     */
    private static void notifyListeners(MigrationStatus oldStatus, MigrationStatus newStatus) {
        for (MigrationStatusListener listener : listeners) {
            listener.onStatusChanged(oldStatus, newStatus);
        }
    }

    /**
     * Registered with addListener. Callbacks arrive on whichever thread changed the status,
     * including the recheck, resync and job threads.
     */
    public interface MigrationStatusListener {
        /**
         * callback that's called on status changed
         *
         * @param oldStatus - the old status that we "transformed" from
         * @param newStatus - the new status
         */
        void onStatusChanged(MigrationStatus oldStatus, MigrationStatus newStatus);
    }
}
