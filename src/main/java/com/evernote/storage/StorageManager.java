/*
 * Chooses whether a user's data goes on internal or external storage and gathers storage
 * statistics for tracking. canUseInternalStorageForLoginUser runs cheap checks first: shared
 * space, a missing external directory, and a free-space comparison. Only after those does it ask
 * the note store for note counts, turning them into a byte estimate with
 * SIZE_MULTIPLICATION_FACTOR plus the BASE_MEMORY_SIZE reserve. prepareStorage reuses the side
 * where this account's or another account's last database lies, through a prefix test against the
 * app's external and legacy data directories, and hands the choice to the global file helper.
 * trackExistingUserStorageStats measures directories and reports events on a new thread, once per
 * user switch as recorded in shared preferences.
 */
package com.evernote.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import app.provider.uri.UserDirectoryResolver;
import app.search.NoteCountOptions;
import app.search.NoteStoreClient;
import app.support.StorageMigrator;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.NoteStoreClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountUtils;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.Global;
import com.evernote.util.MemoryUtils;
import com.evernote.util.StringUtils;

import logging.Logger2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Decides where the data storage of a user lives and collects storage statistics.
 */
public final class StorageManager {

    /**
     * Shared by instances and the tracking thread; the static helpers mostly log through Logger2's
     * static methods instead.
     */
    protected static final Logger2 log = Logger2.forClass(StorageManager.class);

    /**
     * Tells if filePath is in internal or external storage.
     *
     * @param filePath
     * @return true if the database is :memory: or lies outside the app's data directories
     */
    private boolean isMemoryOrOutsideStorage(String filePath, Context context) {
        // prepareStorage stores this result as useInternalMemory. A path under the external files
        // directory or the legacy data directory gives false, and anything else gives true,
        // including an empty path. A null path throws NullPointerException from equals.
        return filePath.equals(":memory:") || isOutsideAppStorage(context, filePath);
    }

    /**
     * @return true if the internal and the external storage appear to share the same space
     */
    public static boolean isInternalSameSpaceAsExternal() {
        //check if platform have sharable storage space
        if (!Environment.isExternalStorageRemovable() && Environment.isExternalStorageEmulated()) {
            // Only reached when external storage is built in and emulated, so both may be carved
            // from one partition; totals and then free bytes are compared.
            final long bytesInternal = MemoryUtils.getInternalTotalBytes();
            final long bytesExternal = MemoryUtils.getExternalTotalBytes();
            //difference of 10% of the internal value is allowed
            if (Math.abs(bytesInternal - bytesExternal) / (double) bytesInternal > 0.1) {
                return false;
            }
            // Example: 10 GB free internally and 9.8 GB free externally differ by 2 %, under 5 %,
            // so the storages count as shared.
            final long bytesInternalAvailable = MemoryUtils.getInternalAvailableBytes();
            final long bytesExternalAvailable = MemoryUtils.getExternalAvailableBytes();
            // difference of 5% of the internal value is allowed
            return Math.abs(bytesInternalAvailable - bytesExternalAvailable) / (double) bytesInternalAvailable < 0.05;
        }
        // Removable or non-emulated external storage is treated as a separate device.
        return false;
    }

    /**
     * Check if there is sufficient (estimated) space for new user on the internal storage
     *
     * @param login user account
     * @return true if it is safer to use the internal storage
     * @throws Exception
     */
    public static boolean canUseInternalStorageForLoginUser(Context context, Account login, boolean notUseNoteStoreClient) throws Exception {
        //slowest part of the storage detection is getting the note-counts
        //the first conditions are to avoid that
        if (isInternalSameSpaceAsExternal()) {
            Logger2.info("canUseInternalStorageForLoginUser: InternalAndExternalStoragesShareSameSpace=true => use internal storage");
            return true;
        }

        // Stays zero when note counts are skipped (notUseNoteStoreClient true or no account info),
        // so internal storage then wins whenever its free space exceeds BASE_MEMORY_SIZE alone.
        long minimumFreeCapacityBytes = 0;
        File filesDir = context.getFilesDir();
        // getExternalFilesDir can return null when external storage is unavailable, and the
        // internal storage is then used.
        File filesDirPeronalLinked = context.getExternalFilesDir(null);
        if (filesDirPeronalLinked == null) {
            Logger2.info("canUseInternalStorageForLoginUser: external storage unavailable => use internal storage");
            return true;
        }
        // getFreeSpace reports free bytes of the filesystem holding each directory, not the
        // directory's own usage.
        long freeSpaceInternal = new File(filesDir.getAbsoluteFile().toString()).getFreeSpace();
        long freeSpaceExtLinked = new File(filesDirPeronalLinked.toString()).getFreeSpace();

        // Example: 9.5 GB free internally against 10 GB externally passes (9.5 > 9.0); exactly 9
        // GB does not, and the note-count estimate is needed.
        if (freeSpaceInternal > freeSpaceExtLinked * 0.9d) {
            // at this point we assume the internal storage is better
            Logger2.info("canUseInternalStorageForLoginUser: freeBytesInternal>freeBytesExternal*0.9 => use internal storage");
            return true;
        }

        // Without account info the network counts are skipped and only the base reserve is
        // checked.
        AccountInfo2 info = login.getInfo();
        if (!notUseNoteStoreClient && info != null) {
            String cacheDir = Global.file().getThumbPath(info.getUserId(), false);
            File personalCacheDir = new File(cacheDir);
            NoteStoreClient noteStoreClient = null;
            long personalNoteCount = 0;
            try {
                String authToken = info.getAuthToken();
                // The user's thumbnail path serves as the client's cache directory. The finally
                // block releases the client even when findNoteCounts throws, and the exception
                // propagates to the caller.
                noteStoreClient = NoteStoreClientFactory.createNoteStoreClient(info.getNoteStoreUrl(), personalCacheDir);
                NoteCountOptions options = new NoteCountOptions();
                // Sums the per-notebook counts, so every notebook the note store reports adds to
                // the personal total.
                for (Map.Entry<String, Integer> guidAndCount : noteStoreClient.findNoteCounts(authToken, options, false).getNotebookCounts().entrySet()) {
                    personalNoteCount += guidAndCount.getValue();
                }
            } finally {
                if (noteStoreClient != null) {
                    NoteStoreClientFactory.release(noteStoreClient);
                }
            }
            Logger2.info("getApproximatePersonalStorage: count=" + personalNoteCount + " count*SIZE_MULTIPLICATION_FACTOR=" + (personalNoteCount * SIZE_MULTIPLICATION_FACTOR));

            long businessNoteCount = 0;
            cacheDir = Global.file().getThumbPath(info.getUserId(), false);
            personalCacheDir = new File(cacheDir);
            noteStoreClient = null;
            BusinessSession businessSession = null;
            try {
                Context ctx = Evernote.getAppContext();
                // getSession may yield no business session; then no client is created and
                // businessNoteCount stays zero.
                businessSession = EvernoteService.getSession(ctx, info).getBusinessSession(ctx);
                if (businessSession != null) {
                    String authToken = businessSession.getAuthenticationToken();
                    noteStoreClient = NoteStoreClientFactory.createNoteStoreClient(businessSession.getNoteStoreUrl(), personalCacheDir);
                    NoteCountOptions options = new NoteCountOptions();
                    for (Map.Entry<String, Integer> guidAndCount : noteStoreClient.findNoteCounts(authToken, options, false).getNotebookCounts().entrySet()) {
                        businessNoteCount += guidAndCount.getValue();
                    }
                }
            } finally {
                if (noteStoreClient != null) {
                    NoteStoreClientFactory.release(noteStoreClient);
                }
            }
            // The business count is logged only when a business session existed, though it is
            // always added below.
            if (businessSession != null) {
                Logger2.info("getApproximateBusinessStorage: count=" + businessNoteCount + " count*SIZE_MULTIPLICATION_FACTOR=" + (businessNoteCount * SIZE_MULTIPLICATION_FACTOR));
            }
            // Example: 1000 personal plus 500 business notes give 1500 × 13336 = 20,004,000
            // required bytes.
            minimumFreeCapacityBytes += (businessNoteCount + personalNoteCount) * SIZE_MULTIPLICATION_FACTOR;
        }
        // keep a base reserve on top of the estimated size
        if (minimumFreeCapacityBytes + BASE_MEMORY_SIZE < freeSpaceInternal) {
            Logger2.info("canUseInternalStorageForLoginUser: required+BASE_MEMORY_SIZE<freeBytesInternal => use internal storage");
            return true;
        }
        //reached the point where filling up the internal memory is risky
        Logger2.info("canUseInternalStorageForLoginUser: use external storage");
        // Reached when internal free space is at most the estimate plus reserve; with 20,004,000
        // required bytes, internal needs more than 124,861,600 bytes free.
        return false;
    }

    /**
     * Recursively sums the size of the files below a directory to count the full space
     * that's used
     *
     * @param path      directory
     * @param blockSize when larger than 1, file sizes are rounded up to whole blocks
     */
    public static long getDirectorySize(File path, long blockSize) {
        // listFiles returns null for a path that is not a readable directory, which yields 0;
        // directory entries themselves add no bytes.
        long result = 0;
        File[] fileList = path.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += getDirectorySize(fileList[i], blockSize);
                } else {
                    // Sum the file size in bytes
                    long fileSize = fileList[i].length();
                    // Empty files add nothing, even when blocks are counted. Example: a 5000-byte
                    // file with blockSize 4096 counts (5000 + 4095) / 4096 = 2 blocks, so 8192
                    // bytes.
                    if (fileSize > 0) {
                        // if block size is valid check if the file was actually allocated as block
                        if (blockSize > 1) {
                            // round up to the block size
                            result += ((fileSize + blockSize - 1) / blockSize) * blockSize;
                        } else {
                            // sum actual size, still alot better then 0
                            result += fileSize;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Tells if an existing path inside the app's data directories lies on removable storage
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean isOnRemovableStorage(Context context, String path) {
        // A null path counts as not removable.
        if (path == null) {
            return false;
        }
        File f = new File(path);
        // The absolute form is needed because isOutsideAppStorage compares string prefixes against
        // the app directories.
        path = f.getAbsolutePath();
        // Paths outside the app's data directories report false without touching the disk.
        if (isOutsideAppStorage(context, path)) {
            return false;
        }
        try {
            if (!f.exists()) {
                Logger2.info("File does not exist: " + path);
                return false;
            }
            // Environment.isExternalStorageRemovable(File) throws IllegalArgumentException when
            // the path lies on no known storage device; that case is caught below and reported as
            // false.
            return Environment.isExternalStorageRemovable(f);
        } catch (IllegalArgumentException e) {
            Logger2.logWarning(e, "Failed to find storage device");
            return false;
        }
    }

    /**
     * Returns false only when filePath starts, as a plain string prefix, with the absolute or
     * given path of StorageMigrator's external files directory or legacy data directory. The
     * legacy directory is checked when the external one is null or does not match. A null or empty
     * path returns true.
     */
    public static boolean isOutsideAppStorage(Context context, String filePath) {
        boolean isInApplicationDataStorage = false;
        if (!TextUtils.isEmpty(filePath)) {
            File externalFilesDir = StorageMigrator.getInstance().getExternalFilesDirectory(context);
            if (externalFilesDir != null && (filePath.startsWith(externalFilesDir.getAbsolutePath()) || filePath.startsWith(externalFilesDir.getPath()))) {
                isInApplicationDataStorage = true;
            } else {
                File legacyData = StorageMigrator.getInstance().getLegacyDataDir(context);
                if (filePath.startsWith(legacyData.getAbsolutePath()) || filePath.startsWith(legacyData.getPath())) {
                    isInApplicationDataStorage = true;
                }
            }
        }

        return !isInApplicationDataStorage;
    }

    /**
     * produce few metrics for user storage stats, once after each switch of the user
     * appContext - the context used by the thread
     * account - the account we work with
     */
    public static void trackExistingUserStorageStats(final Context appContext, final Account account) {

        // Runs on its own thread so the caller is not held up by the directory walks and the
        // note-store queries.
        Thread infiniteThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Context context = appContext;
                Account user = account;
                AccountInfo2 userInfo = user == null ? null : user.getInfo();
                // Skips accounts without info or with user id 0.
                if (userInfo != null && user.getUserId() != 0) {
                    //check that we have disabled the OLD storage
                    try {
                        // Stats are collected only while the cache path lies inside the app's data
                        // directories; any exception from that check ends the run silently.
                        if (StorageManager.isOutsideAppStorage(context, Global.file().getCachePath())) {
                            //this tracking may happen only when you are not using the legacy storage
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }

                    SharedPreferences prefs = AppPreferences.getAppPreferences(context);
                    int lastTrackedUserId = prefs.getInt("PREF_STORAGETRACK_LAST_USER_ID_V770", 0);
                    // The stored id differs only after a user switch. The new id is written before
                    // measuring, so a failed run is not retried for the same user.
                    if (lastTrackedUserId != user.getUserId()) {
                        //we have switched user
                        prefs.edit().putInt("PREF_STORAGETRACK_LAST_USER_ID_V770", user.getUserId()).apply();
                        // Throwable is caught so no error escapes the thread; failures are only
                        // logged.
                        try {
                            boolean bUseInternalMemory = false;
                            //compute the storage space metrics
                            boolean bSameSpace = isInternalSameSpaceAsExternal();
                            boolean bExternalRemovable = Environment.isExternalStorageRemovable();
                            boolean bExternalEmulated = Environment.isExternalStorageEmulated();
                            long bytesInternal = new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
                            long bytesExternal = new File(context.getExternalFilesDir(null).toString()).getFreeSpace();
                            long totalInternal =new File(context.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
                            long totalExternal =new File(context.getExternalFilesDir(null).toString()).getTotalSpace();
                            long bytesOccupiedByUser = 0;
                            long thumbDbBytes = 0;

                            long uptimeMillisTimeLogExistingUserStorageStats = SystemClock.uptimeMillis();

                            // Measures the whole external files directory, rounded to external
                            // storage blocks.
                            bytesOccupiedByUser = StorageManager.getDirectorySize(context.getExternalFilesDir(null), MemoryUtils.getExternalBlockSize());
                            long blockSize;
                            try {
                                // -1 tells getDirectorySize to sum raw file sizes when no block
                                // size is found.
                                blockSize = -1;
                                File usersDir = UserDirectoryResolver.getThumbnailDir(user.getUserId());
                                // The block size follows where the thumbnail directory lives: the
                                // external block size inside app storage, otherwise the internal
                                // filesystem's block size from StatFs.
                                if (!StorageManager.isOutsideAppStorage(context, usersDir.getPath())) {
                                    blockSize = MemoryUtils.getExternalBlockSize();
                                } else {
                                    try {
                                        File path = context.getFilesDir();
                                        StatFs stat = new StatFs(path.getPath());
                                        blockSize = stat.getBlockSize();
                                    } catch (Exception statFsException) {
                                        // keep the unknown block size
                                    }
                                }
                                thumbDbBytes = StorageManager.getDirectorySize(usersDir, blockSize);
                            } catch (Exception angronex) {
                                thumbDbBytes = 0;
                            }

                            //make sensible bounds for thumbDbBytes
                            if (thumbDbBytes < (20 * 1048576)) {
                                // Floors the thumbnail size at 20 MiB (20,971,520 bytes).
                                thumbDbBytes = (20 * 1048576);
                            }

                            long uptimeMillisTimeLogExistingUserStorageStatsEnd = SystemClock.uptimeMillis();
                            log.info(String.format("\nlogExistingUserStorageStats:\n   internalTotal=%d internalAvailable=%d\n   externalTotal=%d externalAvailable=%d\n   occupied=%d thumbdbTotal=%d timeToCountDirSize=%d\n   externalRemovable=%b, externalEmulated=%b, bSameSpace=%b",
                                    totalInternal, bytesInternal, totalExternal, bytesExternal, bytesOccupiedByUser,
                                    thumbDbBytes, uptimeMillisTimeLogExistingUserStorageStatsEnd - uptimeMillisTimeLogExistingUserStorageStats,
                                    bExternalRemovable, bExternalEmulated, bSameSpace));

                            // track some storage stats
                            Tracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "using_external_memory", null);
                            Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", bSameSpace ? "storages_share_space_YES" : "storages_share_space_NO", 0);
                            // Free internal space must exceed twice the occupied bytes or 50 MiB,
                            // whichever is larger. Example: 40 MiB occupied needs more than 80 MiB
                            // free; 10 MiB occupied needs more than 50 MiB.
                            boolean areAtLeast2OccupiedSpacesAvailable = (bytesInternal > Math.max((2 * bytesOccupiedByUser), 50 * 1048576));
                            // RISKY covers internal free space above the occupied bytes but below
                            // that doubled bound.
                            Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", areAtLeast2OccupiedSpacesAvailable ? "can_moveto_internal_storage_YES" : (bytesInternal > bytesOccupiedByUser ? "can_moveto_internal_storage_RISKY" : "can_moveto_internal_storage_NO"), 0);
                            // Whole MiB rounded down plus one, so 0 bytes reports 1 and 1.5 MiB
                            // reports 2.
                            Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "occupied_mem_mb", (1 + bytesOccupiedByUser / 1024 / 1024));
                            Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "thumbstore_mem_mb", (1 + thumbDbBytes / 1024 / 1024));

                            //buckets of number of notes
                            long notebookCount = userInfo.getNotebookCount();
                            long linkedNotebookCount = userInfo.getLinkedNotebooksCount();
                            long personalNoteCount = userInfo.getNoteCount();
                            // Non-positive counts are clamped to 0 so the totals below are not
                            // reduced.
                            if (personalNoteCount <= 0) {
                                personalNoteCount = 0;
                            }
                            long businessNoteCount = userInfo.getCountsInt("NUMBER_OF_BUSINESS_NOTES");
                            if (businessNoteCount <= 0) {
                                businessNoteCount = 0;
                            }
                            Logger2.info(String.format("logExistingUserStorageStats: nbCount=%d lnbCount=%d noteCount=%d businessNoteCount=%d", notebookCount, linkedNotebookCount, personalNoteCount, businessNoteCount));
                            Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "personal_notes_count", personalNoteCount);
                            Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "business_notes_count", businessNoteCount);

                            long totalNoteCount = personalNoteCount + businessNoteCount;
                            // Example: 120 MiB occupied, 20 MiB of thumbnails and 1000 notes
                            // report 104,857,600 / 1000 = 104,857 bytes per note.
                            if (totalNoteCount > 0 && bytesOccupiedByUser > thumbDbBytes) {
                                Tracker2.trackEventWithValue("internal_android_data_storage", "storage_info_collect_v3", "mem_per_note_factor", (bytesOccupiedByUser - thumbDbBytes) / (totalNoteCount));
                            }

                            //also check what is true:
                            bUseInternalMemory = !(StorageManager.canUseInternalStorageForLoginUser(context, user, false));

                            // bUseInternalMemory holds the negated result, so this event fires
                            // when canUseInternalStorageForLoginUser, run with network counts,
                            // returned false.
                            if (bUseInternalMemory) {
                                Tracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "will_choose_external_on_login", null);
                            }

                            // Totals from 100 to 1000 notes get no size sub-bucket event.
                            if (areAtLeast2OccupiedSpacesAvailable) {
                                //sub-buckets
                                if (totalNoteCount < 100) {
                                    Tracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_less_100", null);
                                } else if (totalNoteCount > 1000) {
                                    Tracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "can_moveto_internal_over_1000", null);
                                }
                                if (bUseInternalMemory) {
                                    Tracker2.trackEvent("internal_android_data_storage", "storage_info_collect_v3", "moveable_but_will_choose_external_on_login", null);
                                }
                            }
                        } catch (Throwable exceptionTrack) {
                            log.info("trackExistingUserStorageStatsSynch::", exceptionTrack);
                        }
                    }
                }
            }
        });
        // Started without joining; the method returns at once.
        infiniteThread.start();
    }

    /**
     * Decides internal versus external storage for account and applies it through
     * Global.file().setUserStorage; useInternalMemory carries isMemoryOrOutsideStorage's result.
     */
    public void prepareStorage(Account account, Iterable<Account> accountList) {
        log.debug("prepareStorage:: " + account, null);
        boolean useInternalMemory = false;
        String databasePath = account.getInfo().getLastDbFilePath();
        Context appCtx = Evernote.getAppContext();
        log.debug("prepareStorage:: lastDBPath = " + databasePath, null);

        // An account instantiated in this process with a known database path stays on the side
        // where that database already is.
        if (account.isInstantiated() && !StringUtils.isEmpty(databasePath)) {
            // If we need to switch to an account that was instantiated during this process life, first try
            // where it was already. (DRDNOTE-25667)
            log.debug("prepareStorage: switch to previously instantiated account (no switch storage space) (DRDNOTE-25667)", null);
            useInternalMemory = isMemoryOrOutsideStorage(databasePath, appCtx);
        } else {
            log.debug("prepareStorage: new account => create storage in internal", null);
            // Defaults to true when accountList holds no account with a different sort key.
            boolean internalStorageEnough = true;
            try {
                // the first other account decides the storage location
                for (Account acctOther : accountList) {
                    // Only the first account whose sort key differs decides. Finding one also
                    // disables the migration service before the loop stops.
                    if ((AccountUtils.getAccountSortKey(acctOther) != AccountUtils.getAccountSortKey(account))) {
                        String filePath = acctOther.getInfo().getLastDbFilePath();
                        internalStorageEnough = isMemoryOrOutsideStorage(filePath, appCtx);
                        StorageMigrationJob.disableMigrationService();
                        break;
                    }
                }

                log.debug("prepareStorage: canUseInternalStorageForLoginUser is " + internalStorageEnough, null);
            } catch (Exception e) {
                log.debug("prepareStorage: canUseInternalStorageForLoginUser exception", e);
            }

            // Outside release and beta builds, stored test scenario 1 forces external storage;
            // other values keep the computed choice.
            if (!Global.features().isReleaseBuild() && !Global.features().isBetaBuild()) {
                // a stored test scenario may force the external storage
                int testScenario = StorageMigrationJob.loadTestScenario();
                boolean useExternalMemoryOnLogin = testScenario == 1;
                log.debug("prepareStorage: useExternalMemoryOnLogin = " + useExternalMemoryOnLogin, null);
                useInternalMemory = !useExternalMemoryOnLogin && internalStorageEnough;
            } else {
                useInternalMemory = internalStorageEnough;
            }
        }

        try {
            Global.file().setUserStorage(useInternalMemory, account);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is only logged; the method returns normally.
            log.error("setActiveUser:setEvernoteDataPath: exception", e);
        }
    }

    /**
     * Multiplied by the total note count to estimate the bytes required on internal storage.
     */
    static final long SIZE_MULTIPLICATION_FACTOR = 13336;

    /**
     * 104,857,600 bytes of reserve added on top of that estimate.
     */
    static final long BASE_MEMORY_SIZE = 100 * 1024 * 1024;

}
