/*
 * Opens, creates, repairs and migrates the SQLite database of one logged-in account. getInstance
 * picks the file path from the account's stored path, from a file under the app's databases
 * directory, or from a new timestamped file. It throws IOException when removable storage is
 * missing or has changed, and runs handleDBCorruption when the stored file has gone.
 * SQLiteOpenHelper then calls onCreate for a fresh file or onUpgrade for an older schema, while
 * getWritableDatabaseOrRecover wraps each open with reporting, repair and failure broadcasts. The
 * shared state is the account's stored path and its dbCreated flag: onCreate sets both, and the
 * repair and failure paths clear them.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.offlineSearch.OfflineSearchIndex;
import com.evernote.provider.dbupgrade.DataLossReportsTableUpgrade;
import com.evernote.provider.dbupgrade.DuplicateRemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.EvernoteDatabaseUpgradeHelper;
import com.evernote.provider.dbupgrade.IdentitiesTableUpgrade;
import com.evernote.provider.dbupgrade.DaldaRoTableUpgrade;
import com.evernote.provider.dbupgrade.LinkedTagsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadParticipantsTableUpgrade;
import com.evernote.provider.dbupgrade.MessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.MessagesTableUpgrade;
import com.evernote.provider.dbupgrade.NotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.NotesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageAttachmentsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadChangesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessageThreadsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundMessagesTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundReshareRecipientsTableUpgrade;
import com.evernote.provider.dbupgrade.OutboundThreadContactsTableUpgrade;
import com.evernote.provider.dbupgrade.RemoteNotebooksTableUpgrade;
import com.evernote.provider.dbupgrade.SavedSearchesTableUpgrade;
import com.evernote.provider.dbupgrade.SearchDefinitionsTableUpgrade;
import com.evernote.provider.dbupgrade.SearchHistoryTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.SharedNotesTableUpgrade;
import com.evernote.provider.dbupgrade.StringGroupingLookupTableUpgrade;
import com.evernote.provider.dbupgrade.SyncStateTableUpgrade;
import com.evernote.provider.dbupgrade.TaskNoteTableUpgrade;
import com.evernote.provider.dbupgrade.TaskRuleTableUpgrade;
import com.evernote.provider.dbupgrade.TaskTableUpgrade;
import com.evernote.provider.dbupgrade.UploadStateTableUpgrade;
import com.evernote.provider.dbupgrade.UserInfoTableUpgrade;
import com.evernote.provider.dbupgrade.UserProfileTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceMembershipTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspaceToNotebookTableUpgrade;
import com.evernote.provider.dbupgrade.WorkspacesTableUpgrade;
import com.evernote.storage.StorageManager;
import com.evernote.ui.SmartNotebookSettingsActivity;
import com.evernote.util.AppServices;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils;
import com.evernote.util.OfflineSearchUtil;
import com.evernote.util.PromoUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;
import com.obnevio.websocket.db.WebSocketTableCreator;

import app.breadcrumb.BreadcrumbLog;
import android.utils.ContextExtensionsKt;
import android.widget.Toast;
import app.crypto.Base64Codec;
import errors.DatabaseFileException;
import logging.Logger2;
import lombok.SneakyThrows;
import notes.model.ExtraDataType;
import notes.model.SearchDataType;
import app.provider.uri.SdCardManager;
import app.sharing.model.SharePrivilege;
import app.workspace.flags.WorkspaceFlag;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Instance of database helper is only available after successful login and for the current logged-in user.
 */
public class AccountDatabaseHelper extends SQLiteOpenHelper
{
    public static final int NO_FLAGS = 0;

    static final Logger2 LOG = Logger2.forClass(AccountDatabaseHelper.class);

    /**
     * Application context taken in the constructor. The instance methods use it for string
     * lookups, preference access and broadcasts, so the helper holds no reference to the caller's
     * own context.
     */
    @NonNull
    private final Context appContext;
    /**
     * The account whose database this helper opens, fixed at construction.
     * getWritableDatabaseOrRecover, onCreate and onUpgrade each throw IOException when it is not
     * logged in. Its info() holds the stored path and the dbCreated flag, which onCreate,
     * handleDBCorruption and the failure branch of onUpgrade update.
     */
    @NonNull
    final Account account;

    /**
     * Passes the application context, the resolved path, no cursor factory and schema version 137
     * to SQLiteOpenHelper. On the first open, SQLiteOpenHelper compares 137 with the version
     * stored in the file. A new file (version 0) goes to onCreate and a lower stored version goes
     * to onUpgrade. The constructor opens nothing itself. Tests may call it directly; production
     * code is meant to go through getInstance.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    public AccountDatabaseHelper(@NonNull Context context, @NonNull Account account, String newDbPath)
    {
        super(context.getApplicationContext(), newDbPath, null, 137);
        appContext = context.getApplicationContext();
        this.account = account;
    }

    /**
     * Creates the smart tags table and seeds one row for each SmartTagCache.emptyIds entry, with
     * null tag and notebook guids and all three flags set to 0. sticker_id is the primary key, so
     * each id can be seeded only once. A duplicate id, or a second run on a table that already
     * holds these rows, makes the INSERT throw. For that reason the 5.6.2 step deletes the seeded
     * rows from its temp table before it copies. The later tags_table count only chooses a log
     * message, but the query needs tags_table to exist.
     */
    private static void createSmartTagsTable(SQLiteDatabase db, String tableName) throws SQLException {
        LOG.info("createSmartTagsTable", null);

        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "sticker_id" + " INTEGER NOT NULL PRIMARY KEY," +
                "tag_guid" + " VARCHAR(36)," +
                "notebook_guid" + " VARCHAR(36)," +
                "tag_linked" + " INTEGER," +
                "notebook_linked" + " INTEGER," +
                "notebook_business" + " INTEGER" +
                ");";

        db.execSQL(query);

        // initialize smart tags table
        for (int i = 0; i < SmartNotebookSettingsActivity.SmartTagCache.emptyIds.length; i++) {
            // Each id is concatenated straight into the SQL text. The VALUES order follows the
            // column order: sticker_id, tag_guid, notebook_guid, tag_linked, notebook_linked,
            // notebook_business.
            db.execSQL("INSERT INTO " + tableName + " VALUES ( " +
                    SmartNotebookSettingsActivity.SmartTagCache.emptyIds[i] +
                    " , NULL,NULL,0,0,0 );");
        }
        Cursor c = null;
        boolean tagsAvailable = false;
        try {
            c = db.rawQuery("SELECT COUNT(*) from " + "tags_table", null);
            // Only a positive COUNT(*) marks tags as available. A null cursor, a cursor with no
            // row or a zero count leaves the flag false, and the flag affects nothing beyond the
            // log line.
            if ((null != c) && (c.moveToFirst()) && (c.getCount() > 0) && (c.getInt(0) > 0)) {
                tagsAvailable = true;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (tagsAvailable) {
            LOG.info("createSmartTagsTable:tags available", null);

        } else {
            LOG.info("createSmartTagsTable:tags not available", null);
        }
    }

    /**
     * Snippet cache table keyed by note_guid. Column order matters here because the 5.6.1 upgrade
     * copies into it with an INSERT ... SELECT that names no columns and puts res_guid and
     * bit_mask last. Later, the post-it scan in upgradeToVersion5_6_1 writes only mime_type,
     * res_guid and bit_mask.
     */
    private static void createSnippetsTable(SQLiteDatabase db, String tableName) throws SQLException {

        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + "(" +
                "note_guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "usn" +
                " INTEGER NOT NULL," +
                "mime_type" +
                " VARCHAR(255)," +
                "res_count" +
                " INTEGER DEFAULT 0," +
                "has_multiple_mime_types" +
                " INTEGER(1) DEFAULT 0," +
                "snippet" +
                " VARCHAR(255)," +
                "res_guid" +
                " VARCHAR(36)," +
                "bit_mask" +
                " INTEGER DEFAULT 0" +
                ");";
        db.execSQL(query);
    }

    /**
     * The composite key is (guid, linked_notebook_guid), so one guid can have one error row per
     * linked notebook plus one row with no notebook. The 5.7.1 upgrade fills usn, time,
     * content_hash, title_hash and recoverable_err by position, so those five columns must stay
     * last and in this order.
     */
    private static void createSyncErrorsTable(SQLiteDatabase db, String tableName) {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36) NOT NULL," +
                "linked_notebook_guid" +
                " VARCHAR(36)," +
                "type" +
                " INTEGER NOT NULL," +
                "date" +
                " INTEGER NOT NULL," +
                "count" +
                " INTEGER," +
                "error" +
                " TEXT," +
                "usn" +
                " INTEGER," +
                "time" +
                " INTEGER," +
                "content_hash" +
                " char(16)," +
                "title_hash" +
                " char(16)," +
                "recoverable_err" +
                " INTEGER, PRIMARY KEY (" +
                "guid" +
                "," +
                "linked_notebook_guid" +
                "));";
        db.execSQL(query);
    }

    private static void createSharedNotebooksTable(SQLiteDatabase db, String tableName) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "usn" +
                " INTEGER NOT NULL," +
                "share_name" +
                " TEXT," +
                "user_name" +
                " TEXT," +
                "shard_id" +
                " TEXT," +
                "share_key" +
                " TEXT," +
                "uri" +
                " TEXT," +
                "uploaded" +
                " INTEGER NOT NULL," +
                "sync_mode" +
                " INTEGER NOT NULL," +
                "notebook_guid" +
                " VARCHAR(36)," +
                "notestore_url" +
                " TEXT," +
                "web_prefix_url" +
                " TEXT," +
                "stack" +
                " VARCHAR(100)," +
                "dirty" +
                " INTEGER," +
                "permissions" +
                " INTEGER," +
                "business_id" +
                " INTEGER," +
                "subscription_settings" +
                " INTEGER DEFAULT 0," +
                "are_subscription_settings_dirty" +
                " INTEGER DEFAULT 0," +
                "share_id" +
                " INTEGER," +
                "user_id" +
                " INTEGER DEFAULT 0" +
                ");";
        db.execSQL(query);
    }

    /**
     * Layout used by the 4.4 linked notebook rebuild, where stack, dirty, permissions and
     * business_id first appear. The INSERT in upgradeToVersion4_4_LinkedNotebookTable names every
     * target column, so only the set of columns has to match that statement, not their order.
     */
    private static void createLinkedNotebooksTempTable(SQLiteDatabase db, String tableName) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "usn" +
                " INTEGER NOT NULL," +
                "share_name" +
                " TEXT," +
                "user_name" +
                " TEXT," +
                "shard_id" +
                " TEXT," +
                "share_key" +
                " TEXT," +
                "uri" +
                " TEXT," +
                "uploaded" +
                " INTEGER NOT NULL," +
                "sync_mode" +
                " INTEGER NOT NULL," +
                "notebook_guid" +
                " VARCHAR(36)," +
                "notestore_url" +
                " TEXT," +
                "web_prefix_url" +
                " TEXT," +
                "stack" +
                " VARCHAR(100)," +
                "dirty" +
                " INTEGER," +
                "permissions" +
                " INTEGER," +
                "business_id" +
                " INTEGER" +
                ");";
        db.execSQL(query);
    }

    /**
     * Adds subscription_settings, are_subscription_settings_dirty and share_id after business_id.
     * The 5.1 Beta2 step copies into this table with an INSERT ... SELECT that names no columns.
     * The order declared here must therefore match that SELECT list exactly, or values would land
     * in the wrong columns without any error.
     */
    private static void createLinkedNotebooksWithSettingsTable(SQLiteDatabase db, String tableName) throws SQLException {

        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "usn" +
                " INTEGER NOT NULL," +
                "share_name" +
                " TEXT," +
                "user_name" +
                " TEXT," +
                "shard_id" +
                " TEXT," +
                "share_key" +
                " TEXT," +
                "uri" +
                " TEXT," +
                "uploaded" +
                " INTEGER NOT NULL," +
                "sync_mode" +
                " INTEGER NOT NULL," +
                "notebook_guid" +
                " VARCHAR(36)," +
                "notestore_url" +
                " TEXT," +
                "web_prefix_url" +
                " TEXT," +
                "stack" +
                " VARCHAR(100)," +
                "dirty" +
                " INTEGER," +
                "permissions" +
                " INTEGER," +
                "business_id" +
                " INTEGER," +
                "subscription_settings" +
                " INTEGER DEFAULT 0," +
                "are_subscription_settings_dirty" +
                " INTEGER DEFAULT 0," +
                "share_id" +
                " INTEGER" +
                ");";
        db.execSQL(query);
    }

    /**
     * Creates a table with a single usn column. With selectedOnly set, it also inserts one row
     * holding 0. The 5.0 Beta0 upgrade passes false and copies the usn rows from sync_state
     * instead, so the new table ends up with as many rows as sync_state had.
     */
    private void createUsnStateTable(SQLiteDatabase db, String tableName, boolean selectedOnly) throws SQLException {
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "usn" +
                " INTEGER NOT NULL" +
                ");"
        );
        if (selectedOnly) {
            ContentValues usnStateCV = new ContentValues();
            usnStateCV.put("usn", 0);
            db.insert(tableName, null, usnStateCV);
        }
    }

    /**
     * Builds a new file name under the thumbnail path for the account type, made unique by the
     * current time in milliseconds. For example, a base path of /x and a clock of 1000 give
     * /x/.external-1000-Evernote.db. An empty or null base path throws IOException, and
     * getInstance passes that on to its own caller, so no helper is built.
     */
    @NonNull
    private static String newDbFilePath(AccountInfo2 accountInfo) throws IOException {
        String path = AppServices.file().getThumbPath(accountInfo.getType(), true);
        if (!TextUtils.isEmpty(path)) {
            return (path + "/.external-" + System.currentTimeMillis() + "-" +
                    "Evernote.db");
        }
        throw new IOException();
    }

    /**
     * Returns the path to open for this account. With a stored path, it checks the file and throws
     * DatabaseFileException when the file is missing or unreadable, so getInstance can repair and
     * choose a new path. With no stored path, it builds a new path and clears dbCreated. That way
     * onCreate does not mistake the fresh file for a database the platform removed.
     */
    @NonNull
    public static String getDBFilePath2(Context context, AccountInfo2 account)
            throws IOException, DatabaseFileException {
        LOG.debug("getDBFilePath()::++++ internal = " + context.getFilesDir().getPath()
                + ", external = " + AppServices.file().getBasePath(), null);

        // Trying to read from pref
        String lastFilePath = account.getLastDbFilePath();
        LOG.debug("getDBfilePath()::++++++++++++++++lastFilePath from preferences" + lastFilePath, null);

        if (!TextUtils.isEmpty(lastFilePath)) {
            // if we have a path, test whether it still exists
            File f = new File(lastFilePath);
            if (StorageManager.isOnRemovableStorage(context, lastFilePath) && !SdCardManager.isMounted(context)) {
                throw new IOException();
            }
            if (!f.exists()) {
                @SuppressWarnings("StringBufferReplaceableByString")
                StringBuilder exceptionMessage = new StringBuilder();
                exceptionMessage.append("getDBfilePath()::++++++++++++++++lastFilePath not found: ");
                exceptionMessage.append(lastFilePath);
                String msg = exceptionMessage.toString();
                LOG.error(msg, null);
                BreadcrumbLog.logError(msg);
                // DatabaseFileException tells the caller to run corruption repair. The
                // unmounted-card case above throws IOException instead, and leaves everything in
                // place.
                throw new DatabaseFileException();
            } else if (!f.canRead()) {
                @SuppressWarnings("StringBufferReplaceableByString")
                StringBuilder exceptionMessage = new StringBuilder();
                exceptionMessage.append("getDBfilePath()::++++++++++++++++lastFilePath not readable: ");
                exceptionMessage.append(lastFilePath);
                String msg = exceptionMessage.toString();
                LOG.error(msg, null);
                BreadcrumbLog.logError(msg);
                throw new DatabaseFileException();
            } else {
                // The size is only logged. Dividing by 1000 turns 2,048,000 bytes into 2048 kB.
                long fileSizeInKB = f.length() / 1000;
                LOG.debug("getDBfilePath()::++++++++++++++++lastFilePath exists: " + lastFilePath + ", size = " + fileSizeInKB + "kB", null);
                return lastFilePath;
            }
        } else {
            String newDBpath = newDbFilePath(account);
            account.setDbCreated(false);
            LOG.info("getDBfilePath()::newDBPath=" + newDBpath, null);
            return newDBpath;
        }
    }

    /**
     * Resets the account after a damaged or missing database. With removeDB set, it deletes the
     * stored file and its journal and then clears the stored path in a finally block, so the path
     * is dropped even if deletion fails. It then clears dbCreated, resets disableSync, and clears
     * the SD card cache and the account's cached state. Returns true only when the database is
     * judged to be on removable storage at the check below. In that case dbOnSdCard is set false
     * and the stored path cleared, and onCreate reacts by calling resetDatabase.
     */
    private static boolean handleDBCorruption(Context context, boolean removeDB, Account a) {
        boolean dbMoved = false;

        try {
            Tracker2.trackEvent("internal_android_exception", "ENDBHelper", "handleDBCorruption", 0L);
            LOG.error("handleDBCorruption()!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", null);
            if (removeDB) {
                //Trying to delete the corrupted DB
                LOG.debug("Trying to delete corrupt DB", null);
                Tracker2.trackEvent("internal_android_exception", "ENDBHelper", "corruptDBDeletion", 0L);
                try {
                    // Deletion errors are caught and only logged. The finally below clears the
                    // stored path whether deletion worked or not.
                    String fileFullName = a.info().getLastDbFilePath();
                    if (fileFullName != null) {
                        File f = new File(fileFullName);
                        if (f.exists()) {
                            f.delete();
                            LOG.debug("Deleted corrupt DB", null);
                        }
                        // SQLite keeps its rollback journal next to the database under the same
                        // name with -journal appended, so both files are removed together.
                        f = new File(fileFullName + "-journal");
                        if (f.exists()) {
                            f.delete();
                            LOG.debug("Deleted corrupt DB journal", null);
                        }
                    }
                } catch (Exception e) {
                    LOG.error("Error while trying to delete corrupt DB", null);
                } finally {
                    try {
                        clearDBFilePath(a.info());
                    } catch (Exception ignore) {
                    }
                }
            }

            // Runs after the optional deletion, so it sees whatever path and file remain at this
            // point rather than the state on entry.
            boolean isDBonSD = isDbOnExternalStorage(context, a.info());

            SharedPreferences.Editor editor = AppPreferences.getAppPreferences(context).edit();

            a.info().setDbCreated(false);

            PreferenceRegistry.disableSync.reset();


            if (isDBonSD) {
                LOG.warn("Attempting to move corrupt database to internal memory", null);
                Tracker2.trackEvent("internal_android_exception", "ENDBHelper", "moveCorruptDBFromSD", 0L);
                PreferenceRegistry.dbOnSdCard.setValue(Boolean.FALSE);
                a.info().setLastDbFilePath(null, true);
                dbMoved = true;
            }
            editor.apply();

            ProviderCacheUtils.clearSdCardCache(a);
            a.info().clearCachedState();

            new SyncService.SyncOptions(false, SyncService.SyncTrigger.BY_APP_IMP);


        } finally {
            // Runs whether or not the reset above threw. The DB_CORRUPTED broadcast depends on a
            // feature flag, and the corruption report is always attempted. Any failure in this
            // block is logged and swallowed, so it cannot replace an exception coming from the try
            // block.
            try {
                if (AppServices.features().isDbCorruptionBroadcastEnabled()) {
                    ContextExtensionsKt.sendEvernoteBroadcast(context, AppServices.accountManager().putAccountInIntent(
                            new Intent("com.obnevio.action.DB_CORRUPTED"), a));
                }
                ErrorReporter.report(new DatabaseFileException("Critical database corruption! Repair procedure run."));
            } catch (Throwable t) {
                LOG.error("Failed to report exception ", t);
            }
        }

        return dbMoved;
    }

    /*
     * Check if the DB file exists and can be read
     */
    private static boolean isDBFileChanged(Context context, AccountInfo2 account) throws IOException {
        // Returns true when a stored path exists but the file is missing or unreadable. Returns
        // false when there is no stored path or the file is usable. When the path is on removable
        // storage and the card is not mounted, it throws IOException with the sd_not_reachable
        // text instead of returning. getInstance calls it only for databases on external storage,
        // and a true result makes getInstance throw sdcard_mismatch.
        boolean retval = false;

        // check if DB file can be opened
        String lastFilePath = account.getLastDbFilePath();
        LOG.debug("isDBFileChanged()::lastFilePath in pref=" + lastFilePath, null);

        if (!TextUtils.isEmpty(lastFilePath)) {
            boolean isSD = StorageManager.isOnRemovableStorage(context, lastFilePath);

            File f = new File(lastFilePath);
            if (isSD) {
                if (!SdCardManager.isMounted(context)) {
                    throw new IOException(context.getString(R.string.sd_not_reachable));
                }
            }

            if (f.exists() && f.canRead()) {
                LOG.debug("isDBFileChanged()::+++++++++lastFilePath exists: " + lastFilePath, null);
            } else {
                LOG.debug("isDBFileChanged()::+++++++++lastFilePath not found: " + lastFilePath, null);
                retval = true;
                if (isSD) {
                    if (!SdCardManager.isMounted(context)) {
                        throw new IOException(context.getString(R.string.sd_not_reachable));
                    }
                }
            }
        }

        return retval;
    }

    /**
     * True only when a stored path is set, the file exists and StorageManager places it on
     * removable storage. A null path or a missing file counts as not external, so a database whose
     * file has vanished skips the SD checks in getInstance.
     */
    private static boolean isDbOnExternalStorage(Context context, @NonNull AccountInfo2 account) {
        String dbPath = account.getLastDbFilePath();
        File f = (dbPath != null) ? new File(dbPath) : null;
        return (f != null && f.exists() && StorageManager.isOnRemovableStorage(context, dbPath));
    }

    /**
     * Synchronized on the class, so concurrent callers resolve paths and run repair one at a time.
     * Steps in order: fall back to Locale.US when there is no default locale; refuse external or
     * migration-flagged databases when the card is unavailable or has changed; adopt the file
     * under the app's databases directory when no path is stored and it opens; resolve the path
     * through getDBFilePath2. If that throws DatabaseFileException, it repairs and makes a new
     * path. The helper is constructed but not opened here.
     */
    public static synchronized AccountDatabaseHelper getInstance(Context context, Account account) throws IOException {
        LOG.debug("getInstance()::", null);
        Locale defaultLocale = Locale.getDefault();
        if (defaultLocale == null) {
            LOG.debug("locale is null+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
            Locale.setDefault(Locale.US);
        } else {
            LOG.debug("locale is set=" + defaultLocale.toString(), null);
        }

        // True only when neither the storage check nor the storage migration is disabled, the
        // migration status is MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY, and a stored path
        // exists. When true, the block below always throws IOException. The text is the SD status
        // message if the card reports a problem, and otherwise sdcard_mismatch after the
        // SDCARD_CHANGED broadcast.
        boolean isDBCorrupted = (!AppServices.features().isStorageCheckDisabled() && !AppServices.features().isStorageMigrationDisabled() && StorageMigrationJob.getMigrationStatus() == StorageMigrationJob.MigrationStatus.MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY &&
                !TextUtils.isEmpty(account.info().getLastDbFilePath()));
        if (isDBCorrupted || isDbOnExternalStorage(context, account.info())) {
            String sdErrorMsg = SdCardManager.getSdCardStatus(context);
            // A non-empty status string counts as an unusable card and becomes the exception text.
            // Stored data is left untouched so a later call can succeed once the card is back.
            if (!TextUtils.isEmpty(sdErrorMsg)) {
                LOG.error("Won't create DB Helper because SD Card isn't available", null);
                BreadcrumbLog.logError("newInstance Won't create DB Helper because SD Card isn't available " + ErrorReporter.getStackTraceString(6, true));
                throw new IOException(sdErrorMsg);
            }
            if (isDBCorrupted || isDBFileChanged(context, account.info())) {
                LOG.debug("getInstance()::DBFileChanged", null);
                // The broadcast carries the account. The IOException that follows stops helper
                // creation, so no helper is built for a database whose card has changed or that is
                // marked for resync.
                Intent sdcardIntent = new Intent("com.obnevio.action.SDCARD_CHANGED");
                AppServices.accountManager().putAccountInIntent(sdcardIntent, account);
                ContextExtensionsKt.sendEvernoteBroadcast(context, sdcardIntent);

                LOG.error("Won't create DB Helper because SD Card changed", null);
                BreadcrumbLog.logError("newInstance Won't create DB Helper because SD Card changed " + ErrorReporter.getStackTraceString(6, true));
                throw new IOException(context.getString(R.string.sdcard_mismatch));
            } else {
                LOG.debug("getInstance()::DBFile NOT Changed", null);
            }
        }

        String dbPath;
        // Check if internal DB is available
        if (account.info().getLastDbFilePath() == null) {
            // Runs only when no path is stored. If this file opens and is readable, it becomes the
            // stored path with dbCreated set to true, so getDBFilePath2 returns it instead of
            // building a new external file name.
            String internalDBFile = context.getApplicationInfo().dataDir + "/databases/Evernote.db";
            if (checkInternalDataBase(internalDBFile)) {
                account.info().setDbCreated(true);
                account.info().setLastDbFilePath(internalDBFile, true);
            }
        }
        try {
            dbPath = getDBFilePath2(context, account.info());
        } catch (DatabaseFileException ex) {
            // The stored file is missing or unreadable. handleDBCorruption deletes what is left
            // and clears the stored path. A new path is then built, and dbCreated is cleared so
            // that onCreate builds a full schema without treating the new file as a platform
            // deletion.
            LOG.error("newInstance():: the database file path is no longer accessible. Repairing the database!!", ex);
            BreadcrumbLog.logError("newInstance():: the database file path is no longer accessible. Repairing the database!!");
            handleDBCorruption(context, true, account);
            LOG.error("newInstance():: repair procedure complete. Now creating a new database file path...", null);
            dbPath = newDbFilePath(account.info());
            account.info().setDbCreated(false);
        }
        // A null path must not reach the constructor, because SQLiteOpenHelper treats a null name
        // as an in-memory database whose contents are lost when it closes.
        if (dbPath == null) {
            String error = "newInstance():: account DB file path IS NULL!!! Will create in-memory database if left to continue. Aborting database creation! ";
            BreadcrumbLog.logError(error);
            throw new IOException(error);
        }

        return new AccountDatabaseHelper(context, account, dbPath);
    }

    /**
     * Tries to open the file with NO_LOCALIZED_COLLATORS, and returns false when opening fails.
     * Once open, any transaction in progress is ended, then the database is vacuumed and closed;
     * errors in those steps are only logged. The result is then true whenever the file exists and
     * is readable. A database that opened but failed VACUUM therefore still counts as valid.
     */
    private static boolean checkInternalDataBase(String path) {

        boolean isInternalDBValid = false;

        LOG.debug("checkInternalDataBase()" + path, null);

        SQLiteDatabase oldDB = null;

        try {
            oldDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            LOG.error("checkInternalDataBase::opening error" + e.toString(), null);
        }

        if (oldDB == null) {
            return isInternalDBValid;
        } else {
            try {
                LOG.debug("inTransaction=" + oldDB.inTransaction(), null);
                // SQLite will not run VACUUM inside a transaction, so an open transaction is ended
                // first.
                if (oldDB.inTransaction()) {
                    oldDB.endTransaction();
                }
                // Only logged: VACUUM is attempted whether or not the current thread holds the
                // lock.
                if (oldDB.isDbLockedByCurrentThread()) {
                    LOG.debug("Internal db is locked", null);
                }
                oldDB.execSQL("VACUUM");
                oldDB.close();
            } catch (Exception e) {

                LOG.error("checkInternalDataBase::operation error" + e.toString(), null);
                if (oldDB.isOpen()) {
                    oldDB.close();
                }
            }

        }
        File file = new File(path);
        if (file.exists() && file.canRead()) {
            isInternalDBValid = true;
        }

        return isInternalDBValid;
    }

    /**
     * Replaces note_app_data and linked_note_app_data with attribute-map tables that add a
     * map_type column. All of it runs in one transaction, so a failure leaves both old tables in
     * place. Each copied row gets map_type APP_DATA. The old tables are dropped only after both
     * copies have succeeded, and the drops take part in the same rollback.
     */
    private void upgradeToVersion4_2(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion4_2", null);
        db.beginTransaction();
        try {
            // 1. Modify note_app_data to note_attributes_map_data
            final String OLD_APP_DATA_TABLE = "note_app_data";
            final String NEW_APP_DATA_TABLE = "note_attribs_map_data";
            LOG.debug("upgrading table:" + NEW_APP_DATA_TABLE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    NEW_APP_DATA_TABLE + " (" +
                    "guid" + " VARCHAR(36) NOT NULL," +
                    "key" + " TEXT NOT NULL," +
                    "value" + " TEXT ," +
                    "map_type" + " TEXT NOT NULL, " +
                    "PRIMARY KEY (" +
                    "guid" + "," +
                    "key" +
                    ")" +
                    ");"
            );

            // The map_type value is written as a double-quoted literal. SQLite reads a
            // double-quoted token that matches no column as a string, so every copied row receives
            // APP_DATA's value as text.
            final ExtraDataType APP_DATA_TYPE = ExtraDataType.APP_DATA;
            // Add existing data to the note_attribs_map_data table by copy all old keys to the new table with null values
            db.execSQL("INSERT INTO " +
                    NEW_APP_DATA_TABLE + "(" +
                    "guid" + "," +
                    "key" + "," +
                    "value" + "," +
                    "map_type" +
                    ") SELECT " +
                    "guid" + "," +
                    "key" + ", NULL, \"" +
                    APP_DATA_TYPE.getValue() +
                    "\" FROM " +
                    OLD_APP_DATA_TABLE +
                    ";");

            // 2. Modify linked_note_app_data to linked_note_attributes_map_data

            final String OLD_LINKED_NOTE_APP_DATA_TABLE = "linked_note_app_data";
            final String NEW_LINKED_NOTE_APP_DATA_TABLE = "linked_note_attribs_map_data";

            LOG.debug("upgrading table:" + NEW_LINKED_NOTE_APP_DATA_TABLE, null);

            db.execSQL("CREATE TABLE IF NOT EXISTS " +
                    NEW_LINKED_NOTE_APP_DATA_TABLE + " (" +
                    "guid" + " VARCHAR(36) NOT NULL," +
                    "key" + " TEXT NOT NULL," +
                    "value" + " TEXT," +
                    "map_type" + " TEXT NOT NULL," +
                    "linked_notebook_guid" + " VARCHAR(36) NOT NULL, " +
                    "PRIMARY KEY ( " +
                    "guid" + " , " +
                    "key" + " , " +
                    "linked_notebook_guid" +
                    ")" +
                    ");"
            );


            // Add existing data to the linked_note_attribs_map_data table by copy all old keys to the new table
            db.execSQL("INSERT INTO " +
                    NEW_LINKED_NOTE_APP_DATA_TABLE + "(" +
                    "guid" + "," +
                    "key" + "," +
                    "value" + "," +
                    "map_type" + "," +
                    "linked_notebook_guid" +
                    ") SELECT " +
                    "guid" + "," +
                    "key" + ",NULL, \"" +
                    APP_DATA_TYPE.getValue() +
                    "\"," +
                    "linked_notebook_guid" +
                    " FROM " +
                    OLD_LINKED_NOTE_APP_DATA_TABLE +
                    ";");


            // delete old tables after success data population
            LOG.debug("dropping tables", null);
            db.execSQL("DROP TABLE " + OLD_APP_DATA_TABLE);
            db.execSQL("DROP TABLE " + OLD_LINKED_NOTE_APP_DATA_TABLE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds linked_notebooks through linked_notebooks_temp. It adds business_id, stack and
     * dirty as NULL and moves the old writeable column into permissions. The copy, drop, rename
     * and permission rewrite share one transaction. In the finally block, after that transaction
     * ends successfully or not, a SYNC_LINKED_NOTEBOOKS maintenance task is queued if the account
     * manager's current account is logged in.
     */
    private void upgradeToVersion4_4_LinkedNotebookTable(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion4_4_LinkedNotebookTable", null);
        db.beginTransaction();
        try {

            final String TEMP_TABLE = "linked_notebooks_temp";
            // create the table temporarily
            createLinkedNotebooksTempTable(db, TEMP_TABLE);

            // Add existing data to the linked notebooks table by copy all old keys to the new table
            db.execSQL("INSERT INTO " +
                    TEMP_TABLE + "( " +
                    "guid" + "," +
                    "usn" + "," +
                    "share_name" + "," +
                    "user_name" + "," +
                    "shard_id" + "," +
                    "share_key" + "," +
                    "uri" + "," +
                    "uploaded" + "," +
                    "sync_mode" + "," +
                    "notebook_guid" + "," +
                    "notestore_url" + "," +
                    "web_prefix_url" + "," +
                    "business_id" + "," +
                    "stack" + "," +
                    "dirty" + "," +
                    "permissions" +
                    ") SELECT " +
                    "guid" + "," +
                    "usn" + "," +
                    "share_name" + "," +
                    "user_name" + "," +
                    "shard_id" + "," +
                    "share_key" + "," +
                    "uri" + "," +
                    "uploaded" + "," +
                    "sync_mode" + "," +
                    "notebook_guid" + "," +
                    "notestore_url" + "," +
                    "web_prefix_url" + ", " +
                    // set business_id to null
                    "NULL" + " , " +
                    // set stack to null
                    "NULL" + " , " +
                    // set dirty to null
                    "NULL" + " , " +
                    "writeable" +
                    " FROM " +
                    "linked_notebooks" +
                    ";");

            // delete old tables after success data population
            db.execSQL("DROP TABLE " + "linked_notebooks");

            // rename the temp table with original name
            db.execSQL("ALTER TABLE " + TEMP_TABLE + " RENAME TO " + "linked_notebooks");

            // convert the old writeable flag (now in the permissions column) into permission bits
            Cursor c = db.query("linked_notebooks", new String[]{"guid", "permissions"}, null, null, null, null, null);
            // At this point each row's permissions column still holds the copied writeable value.
            // A value of 1 becomes 15858 and anything else becomes 16776703. Rows are updated by
            // guid while the cursor is still open, inside the same transaction, so a failure part
            // way through rolls back both the rewrite and the rebuild.
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        boolean isWritable = c.getInt(1) == 1;
                        cv.put("permissions", (isWritable) ? 15858 : 16776703);
                        db.update("linked_notebooks", cv, "guid" + " =? ", new String[]{c.getString(0)});
                    } while (c.moveToNext());
                }

                c.close();
            }

            db.setTransactionSuccessful();
        } finally {
            // Runs in finally, so the maintenance task is queued even when the rebuild rolled back
            // or threw.
            db.endTransaction();

            // initiate all linked notebooks table
            Account curAccount = AppServices.accountManager().getAccount();
            if (curAccount.isLoggedIn()) {
                curAccount.info().addMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
            }
        }
    }

    /**
     * Rebuilds linked_notes through linked_notes_temp with the createDaldaRoTable layout, setting
     * note_share_date and note_share_key to NULL on every copied row. The new key is
     * (linked_notebook_guid, guid), so duplicate pairs in the old table would make the INSERT fail
     * and roll the rebuild back. Dropping the old table also drops its indexes, so both indexes
     * are created again on the renamed table inside the same transaction.
     */
    private void upgradeToVersion4_4_NoteTable(SQLiteDatabase db) {
        LOG.debug("upgradeToVersion4_4_NoteTable", null);
        db.beginTransaction();
        try {

            final String TEMP_TABLE = "linked_notes_temp";

            // create the table temporarily
            createDaldaRoTable(db, TEMP_TABLE);

            // Add existing data to the linked notes table by copy all old keys to the new table
            db.execSQL("INSERT INTO " +
                    TEMP_TABLE + "( " +
                    "guid," +
                    "notebook_guid," +
                    "title," +
                    "content_length," +
                    "content_hash," +
                    "created," +
                    "updated," +
                    "deleted," +
                    "is_active," +
                    "usn," +
                    "cached," +
                    "dirty," +
                    "city," +
                    "state," +
                    "country," +
                    "subject_date," +
                    "latitude," +
                    "longitude," +
                    "altitude," +
                    "author," +
                    "source," +
                    "source_url," +
                    "source_app," +
                    "task_date," +
                    "task_complete_date," +
                    "task_due_date," +
                    "place_name," +
                    "content_class," +
                    "note_share_date," +
                    "note_share_key," +
                    "linked_notebook_guid" +

                    ") SELECT " +
                    "guid," +
                    "notebook_guid," +
                    "title," +
                    "content_length," +
                    "content_hash," +
                    "created," +
                    "updated," +
                    "deleted," +
                    "is_active," +
                    "usn," +
                    "cached," +
                    "dirty," +
                    "city," +
                    "state," +
                    "country," +
                    "subject_date," +
                    "latitude," +
                    "longitude," +
                    "altitude," +
                    "author," +
                    "source," +
                    "source_url," +
                    "source_app," +
                    "task_date," +
                    "task_complete_date," +
                    "task_due_date," +
                    "place_name," +
                    "content_class," +
                    // set note_share_date to null
                    " NULL " + "," +
                    // set note_share_key to null
                    " NULL " + "," +
                    "linked_notebook_guid" +
                    " FROM " +
                    "linked_notes" +
                    ";");

            // delete old tables after success data population
            db.execSQL("DROP TABLE " + "linked_notes");

            // rename the temp table with original name
            db.execSQL("ALTER TABLE " + TEMP_TABLE + " RENAME TO " + "linked_notes");

            // Add indexes
            db.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "linked_notes_linked_notebook_guid" + " ON " +
                    "linked_notes" + " (" +
                    "linked_notebook_guid" +
                    ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "linked_notes_content_class" + " ON " +
                    "linked_notes" + " (" +
                    "content_class" +
                    ");");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the stored path and dbCreated together. With no stored path, getDBFilePath2 builds a
     * new file on the next getInstance, and onCreate then creates a fresh schema without taking
     * the repair path.
     */
    public static void clearDBFilePath(AccountInfo2 account) {
        LOG.debug("clearDBFilePath()", null);

        account.setLastDbFilePath(null, true);
        account.setDbCreated(false);
    }

    //Updates the snippet mime type to IMAGE/JPEG for postit resources
    private void upgradeToVersion5_6_1(SQLiteDatabase db) {
        // Works in two phases. First, inside a transaction, snippets_table is rebuilt with
        // res_guid NULL and bit_mask 0 on every row. Second, outside that transaction, each
        // resource whose app data has the key postit is traced to its notes, and each such note's
        // snippet gets mime_type image/jpeg and the resource guid. Errors in the second phase are
        // logged, not thrown, so onUpgrade continues with only some snippets updated.
        LOG.debug("upgradeToVersion5_6_1", null);
        db.beginTransaction();
        try {
            final String TEMP_TABLE = "snippets_table_new";

            LOG.debug("upgradeToVersion5_6_1:creating temp table", null);
            // create the table temporarily
            createSnippetsTable(db, TEMP_TABLE);

            LOG.debug("upgradeToVersion5_6_1:created temp table", null);
            // Add existing data to the snippets table by copy all old keys to the new table
            db.execSQL("INSERT INTO " + TEMP_TABLE + " " +
                    "SELECT " +
                    "note_guid" + " ," +
                    "usn" + " ," +
                    "mime_type" + " ," +
                    "res_count" + " ," +
                    "has_multiple_mime_types" + " ," +
                    "snippet" + " ," +
                    // set res_guid to null
                    "null" + " AS " + "res_guid" + "," +
                    // set bitmask to 0
                    "0" + " AS " + "bit_mask" +
                    " FROM " + "snippets_table" +
                    ";");

            LOG.debug("upgradeToVersion5_6_1:inserted rows from old to new table", null);
            // delete old tables after success data population
            db.execSQL("DROP TABLE " + "snippets_table");
            LOG.debug("upgradeToVersion5_6_1:drop old table", null);

            // rename the temp table with original name
            db.execSQL("ALTER TABLE " + TEMP_TABLE + " RENAME TO " + "snippets_table");
            LOG.debug("upgradeToVersion5_6_1:renamed new table", null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // now scan the notes / linked notes having "postit" resources

        Cursor c = null;
        Cursor c1 = null;
        try {
            //scan personal notebooks
            LOG.debug("upgradeToVersion5_6_1:scanning for existing post it:personal", null);

            // Personal pass: resource_app_data rows with key postit yield resource guids, and each
            // guid is looked up in resources to find its note guids. Empty guids are skipped at
            // both levels.
            c = db.query("resource_app_data", new String[]{"guid"}, "key" + "=?", new String[]{"postit"}, null, null, null);

            if (c != null && c.moveToFirst()) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String resGuid = c.getString(0);
                    if (TextUtils.isEmpty(resGuid)) {
                        continue;
                    }

                    //get note guid from resources
                    if (c1 != null) {
                        // The inner cursor c1 is reused across iterations of the outer loop, so
                        // the previous one is closed before the next query replaces it.
                        c1.close();
                    }
                    c1 = db.query("resources",
                            new String[]{"note_guid"},
                            "guid" + "=?",
                            new String[]{resGuid}, null, null, null);

                    if (c1 != null && c1.moveToFirst()) {
                        for (c1.moveToFirst(); !c1.isAfterLast(); c1.moveToNext()) {
                            String noteGuid = c1.getString(0);

                            if (TextUtils.isEmpty(noteGuid)) {
                                continue;
                            }

                            //update thumbnail details for this resource in the snippets table
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("mime_type", "image/jpeg");
                            contentValues.put("res_guid", resGuid);
                            contentValues.put("bit_mask", 0);

                            // Only rows whose bit_mask is still 0 are updated. Right after the
                            // rebuild that is every row, and this pass writes 0 again, so a note
                            // can be updated once per post-it resource, with the last resource's
                            // guid remaining.
                            int updatedRows = db.update("snippets_table",
                                    contentValues,
                                    "note_guid" + "=? AND " +
                                            "bit_mask" + "=0",
                                    new String[]{noteGuid});


                            LOG.debug("upgradeToVersion5_6_1:post it snippet updated for note guid = " +
                                    noteGuid + " rows changed = " + updatedRows, null);
                        }

                    }
                }
            }
            if (c != null) {
                c.close();
                c = null;
            }
            if (c1 != null) {
                c1.close();
                c1 = null;
            }

            //scan linked notebooks
            LOG.debug("upgradeToVersion5_6_1:done scanning for existing post it:personal", null);
            LOG.debug("upgradeToVersion5_6_1:scanning for existing post it:linked", null);

            // Linked pass: the same walk over linked_resource_app_data and linked_resources, but
            // it writes bit_mask 1. A snippet updated here then no longer matches the bit_mask=0
            // condition, so a later linked resource for the same note leaves it alone.
            c = db.query("linked_resource_app_data", new String[]{"guid"}, "key" + "=?", new String[]{"postit"}, null, null, null);

            if (c != null && c.moveToFirst()) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String resGuid = c.getString(0);
                    if (TextUtils.isEmpty(resGuid)) {
                        continue;
                    }
                    if (c1 != null) {
                        c1.close();
                    }
                    c1 = db.query("linked_resources",
                            new String[]{"note_guid"},
                            "guid" + "=?",
                            new String[]{resGuid}, null, null, null);

                    if (c1 != null && c1.moveToFirst()) {
                        for (c1.moveToFirst(); !c1.isAfterLast(); c1.moveToNext()) {
                            String noteGuid = c1.getString(0);

                            if (TextUtils.isEmpty(noteGuid)) {
                                continue;
                            }

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("mime_type", "image/jpeg");
                            contentValues.put("res_guid", resGuid);
                            contentValues.put("bit_mask", 1);

                            int updatedRows = db.update("snippets_table",
                                    contentValues,
                                    "note_guid" + "=? AND " +
                                            "bit_mask" + "=0",
                                    new String[]{noteGuid});


                            LOG.debug("upgradeToVersion5_6_1:post it snippet updated for linked note guid = " +
                                    noteGuid + " rows changed = " + updatedRows, null);
                        }
                    }
                }
            }
            if (c != null) {
                c.close();
                c = null;
            }
            if (c1 != null) {
                c1.close();
                c1 = null;
            }
            LOG.debug("upgradeToVersion5_6_1:done scanning for existing post it:linked", null);
        } catch (Throwable e) {
            LOG.error("upgradeToVersion5_6_1:", e);
        } finally {
            // Closes any cursor an exception left open. Close failures are swallowed so they
            // cannot hide the error logged above.
            if (c != null) {
                try {
                    c.close();
                } catch (Throwable ignore) {
                }
            }

            if (c1 != null) {
                try {
                    c1.close();
                } catch (Throwable ignore) {
                }
            }
        }

        LOG.debug("upgradeToVersion5_6_1:done", null);
    }


    /**
     * Starts a background thread and returns at once, so onUpgrade does not wait for the file
     * work. The thread runs only if the account manager's current account is logged in. It copies
     * the contents of unsaved_notes under getThumbPath(type, false) into the backup path when that
     * directory exists, and it does not delete the source. Failures inside the thread, or when
     * starting it, are only logged.
     */
    private void moveUnsavedNotesDirectory() {

        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        LOG.debug("moving files/user-xxxx/unsaved_notes directory to files/unsaved_notes" + " ...", null);
                        Account curAccount = AppServices.accountManager().getAccount();
                        if (curAccount.isLoggedIn()) {
                            String pathString = AppServices.file().getThumbPath(curAccount.info().getType(), false) + "/unsaved_notes";
                            File oldLocationDirectory = new File(pathString);
                            File newLoacationDirectory = new File(AppServices.file().getBackupPath());

                            if (oldLocationDirectory.exists()) {
                                FileUtils.copyDirContents(oldLocationDirectory, newLoacationDirectory);
                            }

                            LOG.debug("... done", null);
                        }

                    } catch (Throwable t) {
                        LOG.error("... failed to delete temporary files in unsaved notes path", null);
                    }
                }
            }.start();
        } catch (Throwable t) {
            LOG.error("... failed to delete temporary files in unsaved notes path", null);
        }
    }

    /**
     * Keyed by (linked_notebook_guid, note_guid). The columns follow the order that the 5.0 Beta5
     * step's SELECT supplies them, with download_failure_count last, because that copy matches
     * columns by position.
     */
    private static void createLinkedNoteThumbnailsTable(SQLiteDatabase db, String tableName) {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "note_guid" +
                " VARCHAR(36) NOT NULL," +
                "mime_type" +
                " VARCHAR(256)," +
                "usn" +
                " INTEGER NOT NULL," +
                "linked_notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                "download_failure_count" +
                " INTEGER NOT NULL," +
                "PRIMARY KEY (" +
                "linked_notebook_guid" +
                "," +
                "note_guid" +
                ")" +
                ");";
        db.execSQL(query);
    }

    /**
     * linked_notes layout used by the 4.4 rebuild, keyed by (linked_notebook_guid, guid), so one
     * note guid can appear once per linked notebook. The 4.4 INSERT names every column, so the
     * order here is not tied to that statement. createDaldaRoFullTable is the same layout plus
     * creator_id and last_editor_id.
     */
    private static void createDaldaRoTable(SQLiteDatabase db, String tableName) throws SQLException {

        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36)," +
                //To find notes by their notebook
                "notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                //To search notes by title
                "title" +
                " VARCHAR(255) NOT NULL," +
                "content_length" +
                " INTEGER NOT NULL," +
                "content_hash" +
                " char(16) NOT NULL," +
                "created" +
                " INTEGER NOT NULL," +
                "updated" +
                " INTEGER NOT NULL," +
                "deleted" +
                " INTEGER NOT NULL DEFAULT 0," +
                "is_active" +
                " INTEGER NOT NULL," +
                //For comparison with server usn
                "usn" +
                " INTEGER NOT NULL," +
                // Is it cached?
                "cached" +
                " INTEGER NOT NULL," +
                // Is it dirty?
                "dirty" +
                " INTEGER NOT NULL," +
                "city" +
                " TEXT," +
                "state" +
                " TEXT," +
                "country" +
                " TEXT," +
                "subject_date" +
                " INTEGER," +
                "latitude" +
                " REAL," +
                "longitude" +
                " REAL," +
                "altitude" +
                " REAL," +
                "author" +
                " TEXT," +
                "source" +
                " TEXT," +
                "source_url" +
                " TEXT," +
                "source_app" +
                " TEXT," +
                "task_date" +
                " INTEGER," +
                "task_complete_date" +
                " INTEGER," +
                "task_due_date" +
                " INTEGER," +
                "place_name" +
                " TEXT," +
                "content_class" +
                " TEXT," +
                "note_share_date" +
                " INTEGER, " +
                "note_share_key" +
                " TEXT, " +
                "linked_notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (" +
                "linked_notebook_guid" +
                "," +
                "guid" +
                ")" +
                ");";
        db.execSQL(query);
    }

    /**
     * Same as createDaldaRoTable plus creator_id and last_editor_id, both NOT NULL with default 0.
     * The 5.5 step copies 31 columns into it by position and supplies 0 and 0 for the last two, so
     * those two must stay at the end.
     */
    private static void createDaldaRoFullTable(SQLiteDatabase db, String tableName) throws SQLException {

        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36)," +
                //To find notes by their notebook
                "notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                //To search notes by title
                "title" +
                " VARCHAR(255) NOT NULL," +
                "content_length" +
                " INTEGER NOT NULL," +
                "content_hash" +
                " char(16) NOT NULL," +
                "created" +
                " INTEGER NOT NULL," +
                "updated" +
                " INTEGER NOT NULL," +
                "deleted" +
                " INTEGER NOT NULL DEFAULT 0," +
                "is_active" +
                " INTEGER NOT NULL," +
                //For comparison with server usn
                "usn" +
                " INTEGER NOT NULL," +
                // Is it cached?
                "cached" +
                " INTEGER NOT NULL," +
                // Is it dirty?
                "dirty" +
                " INTEGER NOT NULL," +
                "city" +
                " TEXT," +
                "state" +
                " TEXT," +
                "country" +
                " TEXT," +
                "subject_date" +
                " INTEGER," +
                "latitude" +
                " REAL," +
                "longitude" +
                " REAL," +
                "altitude" +
                // Optional location information
                " REAL," +
                "author" +
                " TEXT," +
                "source" +
                " TEXT," +
                "source_url" +
                " TEXT," +
                "source_app" +
                " TEXT," +
                "task_date" +
                " INTEGER," +
                "task_complete_date" +
                " INTEGER," +
                "task_due_date" +
                " INTEGER," +
                "place_name" +
                " TEXT," +
                "content_class" +
                " TEXT," +
                "note_share_date" +
                " INTEGER, " +
                "note_share_key" +
                " TEXT, " +
                "linked_notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                "creator_id" +
                " INTEGER NOT NULL DEFAULT 0, " +
                "last_editor_id" +
                " INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (" +
                "linked_notebook_guid" +
                "," +
                "guid" +
                ")" +
                ");";
        db.execSQL(query);
    }

    /**
     * Key (guid, key, linked_notebook_guid), so a resource can hold each key once per linked
     * notebook. The 5.6.2 step's SELECT follows the column order guid, linked_notebook_guid, key,
     * value by position, so any new column must go after value.
     */
    private static void createLinkedResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" + " VARCHAR(36) NOT NULL," +
                "linked_notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                "key" + " TEXT NOT NULL," +
                "value" + " TEXT, " +
                "PRIMARY KEY ( " +
                "guid" + " , " +
                "key" + " , " +
                "linked_notebook_guid" +
                ")" +
                ");";
        db.execSQL(query);
    }

    /**
     * Linked version of createResourcesTable. linked_notebook_guid sits between attachment and
     * reco_cached, the key is (linked_notebook_guid, guid), and mime and length are NOT NULL here
     * although nullable in the personal table. The 5.6 step copies by position, so
     * linked_notebook_guid must keep that slot and ink_signature must stay last.
     */
    private static void createLinkedResourcesTable(SQLiteDatabase db, String tableName) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36)," +
                "note_guid" +
                " VARCHAR(36) NOT NULL," +
                "resource_file" +
                " VARCHAR(256)," +
                "mime" +
                " VARCHAR(256) NOT NULL," +
                "width" +
                " INTEGER," +
                "height" +
                " INTEGER," +
                "usn" +
                " INTEGER," +
                "hash" +
                " char(16) NOT NULL," +
                "cached" +
                " INTEGER NOT NULL," +
                "length" +
                " INTEGER NOT NULL," +
                "dirty" +
                " INTEGER NOT NULL," +
                "has_recognition" +
                " INTEGER NOT NULL," +
                "source_url" +
                " TEXT," +
                "timestamp" +
                " INTEGER," +
                "latitude" +
                " REAL," +
                "longitude" +
                " REAL," +
                "altitude" +
                " REAL," +
                "camera_make" +
                " TEXT," +
                "camera_model" +
                " TEXT," +
                "filename" +
                " TEXT," +
                "attachment" +
                " INTEGER," +
                "linked_notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                "reco_cached" +
                " INTEGER NOT NULL," +
                "ink_signature" + " TEXT," +
                "PRIMARY KEY (" +
                "linked_notebook_guid" +
                "," +
                "guid" +
                ")" +
                ");";
        db.execSQL(query);

    }

    /**
     * One row per note guid. download_failure_count is NOT NULL with no default, so every insert
     * must supply it, as the 5.0 Beta5 step does with 0.
     */
    private static void createNoteThumbnailsTable(SQLiteDatabase db, String tableName) {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "note_guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "mime_type" +
                " VARCHAR(256)," +
                "usn" +
                " INTEGER NOT NULL," +
                "download_failure_count" +
                " INTEGER NOT NULL" +
                ");";
        db.execSQL(query);
    }

    /**
     * Key (guid, key). The 5.6.2 step fills it by position from guid and key, with value set to
     * NULL.
     */
    private static void createResourceAppDataTable(SQLiteDatabase db, String tableName) throws SQLException {
        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" + " VARCHAR(36) NOT NULL," +
                "key" + " TEXT NOT NULL," +
                "value" + " TEXT, " +
                "PRIMARY KEY ( " +
                "guid" + "," +
                "key" +
                ")" +
                ");";
        db.execSQL(query);
    }

    /**
     * Personal resources keyed by guid. ink_signature is last to match the 5.6 step, which selects
     * NULL for it as the final column.
     */
    private static void createResourcesTable(SQLiteDatabase db, String tableName) throws SQLException {

        String query = "CREATE TABLE IF NOT EXISTS " +
                tableName + " (" +
                "guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "note_guid" +
                " VARCHAR(36) NOT NULL," +
                "resource_file" +
                " VARCHAR(256)," +
                "mime" +
                " VARCHAR(256)," +
                "width" +
                " INTEGER," +
                "height" +
                " INTEGER," +
                "usn" +
                " INTEGER," +
                "hash" +
                " char(16) NOT NULL," +
                "cached" +
                " INTEGER NOT NULL," +
                "length" +
                " INTEGER," +
                "dirty" +
                " INTEGER NOT NULL," +
                "has_recognition" +
                " INTEGER NOT NULL," +
                "source_url" +
                " TEXT," +
                "timestamp" +
                " INTEGER," +
                "latitude" +
                " REAL," +
                "longitude" +
                " REAL," +
                "altitude" +
                " REAL," +
                "camera_make" +
                " TEXT," +
                "camera_model" +
                " TEXT," +
                "filename" +
                " TEXT," +
                "attachment" +
                " INTEGER," +
                "reco_cached" +
                " INTEGER NOT NULL," +
                "ink_signature" +
                " TEXT" +
                ");";
        db.execSQL(query);
    }

    /**
     * Opens the writable database; on failure, runs the recovery steps when {@code retry} is set.
     */
    @SneakyThrows
    public synchronized SQLiteDatabase getWritableDatabaseOrRecover(boolean retry) {
        // Refuses to open for a logged-out account. SneakyThrows lets this checked IOException
        // leave a method that declares none, so callers see it without a throws clause.
        if (!account.isLoggedIn()) {
            LOG.error("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        SQLiteDatabase sqlDB = null;
        boolean isDBonSD = false;

        try {
            // super.getWritableDatabase may run onCreate or onUpgrade, so exceptions from those
            // methods, including their IOExceptions thrown through SneakyThrows, reach the catch
            // below.
            sqlDB = super.getWritableDatabase();

            // Test preference that simulates an open failure after a successful open. The thrown
            // exception goes through the same recovery path, and sqlDB keeps the instance that was
            // opened.
            if (PreferenceRegistry.TestPrefs.forceDbOpenError.isEnabled()) {
                throw new RuntimeException("FORCING DB OPEN ERROR");
            } else {

                // open a DB in READ ONLY mode
                if (sqlDB.isReadOnly()) {
                    // A read-only database is returned at once, after a DB_READ_ONLY broadcast
                    // that carries the account. A writable database falls through to the final
                    // return.
                    Intent readOnlyIntent = new Intent("com.obnevio.action.DB_READ_ONLY");
                    AppServices.accountManager().putAccountInIntent(readOnlyIntent, account);
                    ContextExtensionsKt.sendEvernoteBroadcast(appContext, readOnlyIntent);
                    return sqlDB;
                }
            }
        } catch (Throwable e) {
            // With retry off, any failure simply returns null, with no reporting, repair or
            // broadcast.
            if (!retry) {
                LOG.error("getWritableDatabase(): not attempting exception recovery", null);
                return null;
            }
            LOG.error("getWritableDatabase()", e);
            boolean isDBCorrupt = false;
            // When the database is on an unmounted or still-mounting card, the method returns null
            // before any reporting or repair. The file and the stored path stay as they are for a
            // later attempt.
            isDBonSD = isDbOnExternalStorage(Evernote.getAppContext(), account.info());
            if (isDBonSD) {
                if (!SdCardManager.isMounted(appContext))
                // SdCard was unmounted - will try again next time
                {
                    return null;
                }
                else if (appContext.getString(R.string.checking_sdcard).equals(SdCardManager.getSdCardStatus(appContext))) {
                    // SdCard is still mounting - will try again next time
                    return null;
                }
            }

            // A StackOverflowError is treated as a corrupt database so the recovery steps run.
            if (e instanceof StackOverflowError) {
                e = new SQLiteDatabaseCorruptException("stack overflow error");
            }

            try {
                if (AppServices.accountManager().isLoggedIn()) {
                    ErrorReporter.report(e);
                }
            } catch (Exception ignore) {
            }


            // dbCreated separates an existing database from one being created. Only a corruption
            // exception on an already-created database leads to repair. Any other failure sends
            // DB_OPEN_CREATION_FAILED with db_opening_failed or db_creation_failed plus the
            // exception text in EXTRA_TEXT; for example, a failure while creating a new file uses
            // db_creation_failed.
            boolean isOpen = account.info().isDbCreated();
            LOG.error("openOrCreateDatabase()::isOpen=" + isOpen + "::Exception" + e.toString(), e);

            if (isOpen && (e instanceof SQLiteDatabaseCorruptException)) {
                isDBCorrupt = true;
            }

            if (isDBCorrupt) {
                handleDBCorruption(appContext, true, account);
            } else {

                Intent dbIntent = new Intent("com.obnevio.action.DB_OPEN_CREATION_FAILED");
                AppServices.accountManager().putAccountInIntent(dbIntent, account);
                String initError;
                if (isOpen) {
                    initError = appContext.getString(R.string.db_opening_failed) + "\n" + e.toString();
                } else {
                    initError = appContext.getString(R.string.db_creation_failed) + "\n" + e.toString();
                }
                dbIntent.putExtra(Intent.EXTRA_TEXT, initError);
                ContextExtensionsKt.sendEvernoteBroadcast(appContext, dbIntent);
            }

        }
        // After a handled failure, sqlDB is still null unless the forced test error was raised
        // after a successful open, so callers must check the result for null.
        return sqlDB;
    }

    /**
     * Sends every standard call through recovery with retry enabled. It is synchronized on the
     * instance, like the method it calls.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return getWritableDatabaseOrRecover(true);
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction for a file with schema version 0.
     * Tables come partly from the createTable methods of the upgrade classes and partly from
     * inline SQL. dbCreated and the stored path are written only after every table exists.
     */
    @SneakyThrows
    @Override
    public void onCreate(SQLiteDatabase db) {

        if (!account.isLoggedIn()) {
            LOG.error("Won't create DB because not logged in", null);
            throw new IOException();
        }

        // dbCreated still being true here means the account already had a database but this file
        // is new, which the code treats as the platform having removed a corrupt file. Repair runs
        // without deleting anything. If the database had been on removable storage, resetDatabase
        // is called and no tables are created on this file.
        boolean dbAlreadyCreated = account.info().isDbCreated();
        LOG.debug("onCreate() version=" + db.getVersion() + " dbAlreadyCreated=" + dbAlreadyCreated, null);

        if (dbAlreadyCreated) {
            LOG.error("LOOKS LIKE THE PLATFORM DELETED THE DB BECAUSE OF CORRUPTION!!!!!!!!!!", null);
            LOG.error("NOW WE HAVE TO RESYNC EVERYTHING", null);
            boolean isMoved = handleDBCorruption(appContext, false, account);
            if (isMoved) {
                account.resetDatabase();
                return;
            }
        }

        // Tables without cross-references can be created in any order. One exception: tags_table
        // must exist before createSmartTagsTable, which counts its rows.
        WorkspaceToNotebookTableUpgrade.createTable(db);

        WorkspacesTableUpgrade.createTable(db);
        WorkspaceMembershipTableUpgrade.createTable(db);
        UploadStateTableUpgrade.createTable(db);

        StringGroupingLookupTableUpgrade.createTable(db);

        SearchDefinitionsTableUpgrade.createTable(db);
        // Each result row points to a search definition through search_def_id and holds a guid as
        // text. The 5.3 Beta1 step recreates this same layout.
        db.execSQL("CREATE TABLE search_results (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "search_def_id INTEGER NOT NULL," +
                "guid TEXT NOT NULL" +
                ");"
        );

        NotebooksTableUpgrade.createTable(db);
        SavedSearchesTableUpgrade.createTable(db);

        SearchHistoryTableUpgrade.createTable(db);

        // Tags table
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "tags_table" + " (" +
                "guid" +
                " VARCHAR(36) PRIMARY KEY," +
                "parent_guid" +
                " VARCHAR(36)," +
                "name" +
                " VARCHAR(100) NOT NULL UNIQUE," +
                "usn" +
                " INTEGER NOT NULL," +
                "dirty" +
                " INTEGER NOT NULL" +
                ");");

        // Error log table
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "error_log_table" + " (" +
                "id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "operation" +
                " VARCHAR(" + 64 + ") NOT NULL," +
                "err_time" +
                " INTEGER NOT NULL," +
                "message" +
                " VARCHAR(" + 4096 + ")" +
                ");");

        NotesTableUpgrade.createTable(db);

        /**
         * Matching table between tags and notes
         */
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "note_tag" + " (" +
                "note_guid" +
                " VARCHAR(36) NOT NULL," +
                "tag_guid" +
                " VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (" +
                "note_guid" +
                "," +
                "tag_guid" +
                ")" +
                ");");

        // Add indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS tag_note_idx ON " +
                "note_tag" + "(" +
                "note_guid" +
                ", " +
                "tag_guid" +
                ");");
        // Two indexes on note_tag with the columns in opposite orders, so lookups starting from a
        // note or from a tag can each use an index.
        db.execSQL("CREATE INDEX IF NOT EXISTS note_tag_idx ON " +
                "note_tag" + "(" +
                "tag_guid" +
                ", " +
                "note_guid" +
                ");");

        // Indexed on note_guid below so the resources of one note can be found without scanning
        // the table.
        createResourcesTable(db, "resources");

        // Add indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS resources_note_guid ON " +
                "resources" + " (" +
                "note_guid" +
                ");");

        // Records pairs of old and new guids together with a usn. _id AUTOINCREMENT gives each row
        // an increasing id in insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "guid_updates" + " (" +
                "_id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "usn" +
                " INTEGER NOT NULL, " +
                "new_guid" +
                " VARCHAR(36) NOT NULL, " +
                "old_guid" +
                " VARCHAR(36) NOT NULL" +
                ");");

        RemoteNotebooksTableUpgrade.createTable(db);
        DaldaRoTableUpgrade.createTable(db);

        LinkedTagsTableUpgrade.createTable(db);

        // Linked version of note_tag keyed by notebook, note and tag. The two indexes after it
        // mirror the personal pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "linked_note_tag" + " (" +
                "note_guid" +
                " VARCHAR(36) NOT NULL," +
                "tag_guid" +
                " VARCHAR(36) NOT NULL," +
                "linked_notebook_guid" +
                " VARCHAR(36) NOT NULL," +
                "PRIMARY KEY (" +
                "linked_notebook_guid" +
                "," +
                "note_guid" +
                "," +
                "tag_guid" +
                ")" +
                ");");

        // Add indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_tag_note_idx ON " +
                "linked_note_tag" + "(" +
                "note_guid" +
                ", " +
                "tag_guid" +
                ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_note_tag_idx ON " +
                "linked_note_tag" + "(" +
                "tag_guid" +
                ", " +
                "note_guid" +
                ");");

        createLinkedResourcesTable(db, "linked_resources");

        // Add indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS linked_resources_note_guid ON " +
                "linked_resources" + " (" +
                "note_guid" +
                ");");

        // Table history, columns _id, query (text), updated (date/time)
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "linked_search_history" + " (" +
                "_id" +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                "query" +
                " TEXT NOT NULL UNIQUE," +
                "updated" +
                " INTEGER," +
                "linked_notebook_guid" +
                " VARCHAR(36)" +
                ");");

        SyncStateTableUpgrade.createTable(db);

        createSyncErrorsTable(db, "sync_errors");

        DataLossReportsTableUpgrade.createTable(db);

        /**
         * Table containing keywords for note guids
         */
        try {
            // fts3 virtual tables ignore declared column types and constraints. If creation fails,
            // the exception is swallowed, so on a platform build without FTS3 the search_index
            // table is simply missing while the rest of the schema is still created.
            String SQL_CREATE_SEARCH_INDEX_TABLE = "CREATE VIRTUAL TABLE search_index USING fts3 (" +
                    "note_guid" +
                    " VARCHAR(36) NOT NULL," +
                    "content_id" +
                    " VARCHAR(36)," +
                    "dirty" +
                    " INTEGER NOT NULL," +
                    "keywords" +
                    ");";
            db.execSQL(SQL_CREATE_SEARCH_INDEX_TABLE);
        } catch (Exception e) {
            //FTS3 not supported
        }

        /**
         * Table for the attribute maps
         */
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "note_attribs_map_data" + " (" +
                "guid" + " VARCHAR(36) NOT NULL," +
                "key" + " TEXT NOT NULL," +
                "value" + " TEXT ," +
                "map_type" + " TEXT NOT NULL, " +
                "PRIMARY KEY (" +
                "guid" + "," +
                "key" +
                ")" +
                ");"
        );

        // These two attribute-map tables use the same layouts that upgradeToVersion4_2 creates, so
        // a fresh database and an upgraded one end up with matching tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "linked_note_attribs_map_data" + " (" +
                "guid" + " VARCHAR(36) NOT NULL," +
                "key" + " TEXT NOT NULL," +
                "value" + " TEXT," +
                "map_type" + " TEXT NOT NULL," +
                "linked_notebook_guid" + " VARCHAR(36) NOT NULL, " +
                "PRIMARY KEY ( " +
                "guid" + " , " +
                "key" + " , " +
                "linked_notebook_guid" +
                ")" +
                ");"
        );

        // The post-it scan in upgradeToVersion5_6_1 reads the key column of both resource app data
        // tables.
        createResourceAppDataTable(db, "resource_app_data");
        createLinkedResourceAppDataTable(db, "linked_resource_app_data");


        // create shortcuts tables
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "shortcuts" + " (" +
                "shortcut_order" +
                " INTEGER NOT NULL," +
                "shortcut_type" +
                " VARCHAR NOT NULL," +
                "identifier" +
                " VARCHAR(" + 100 + ")," +
                "linked_notebook_guid" +
                " VARCHAR(36)" +
                ");");

        // Add index
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON " +
                "shortcuts" + "(" +
                "shortcut_type" + "," +
                "identifier" +
                ");");

        // shortcuts_log has no key, so each logged shortcut change is its own row, and
        // caused_local_modification defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                "shortcuts_log" + "(" +
                "shortcut_type" +
                " VARCHAR NOT NULL," +
                "identifier" +
                " VARCHAR(36)," +
                "linked_notebook_guid" +
                " VARCHAR(36)," +
                "caused_local_modification" +
                " integer default 0" +
                ");");

        // add snippets table
        createSnippetsTable(db, "snippets_table");

        // add smart tags table
        createSmartTagsTable(db, "smart_tags_table");

        UserInfoTableUpgrade.createTable(db);
        SharedNotebookTableUpgrade.createTable(db);
        IdentitiesTableUpgrade.createTable(db);

        MessageAttachmentsTableUpgrade.createTable(db);
        MessagesTableUpgrade.createTable(db);
        MessageThreadParticipantsTableUpgrade.createTable(db);
        MessageThreadsTableUpgrade.createTable(db);
        MessageThreadChangesTableUpgrade.createTable(db);

        OutboundMessageThreadsTableUpgrade.createTable(db);
        OutboundMessagesTableUpgrade.createTable(db);
        OutboundMessageAttachmentsTableUpgrade.createTable(db);
        OutboundThreadContactsTableUpgrade.createTable(db);
        UserProfileTableUpgrade.createTable(db);
        SharedNotesTableUpgrade.createTable(db);

        OutboundMessageThreadChangesTableUpgrade.createTable(db);
        OutboundReshareRecipientsTableUpgrade.createTable(db);

        DuplicateRemoteNotebooksTableUpgrade.createTable(db);

        TaskTableUpgrade.createTable(db);
        TaskRuleTableUpgrade.createTable(db);

        // Passes 137, the same version number the constructor gives SQLiteOpenHelper.
        WebSocketTableCreator.INSTANCE.createTable(db, "websocket", 137);

        TaskNoteTableUpgrade.createTable(db);

        // Set last, so an exception in any earlier statement leaves dbCreated and the stored path
        // unchanged. The stored path becomes the file just created, and getDBFilePath2 returns it
        // on later opens.
        account.info().setDbCreated(true);
        account.info().setLastDbFilePath(db.getPath(), true);

    }

    /**
     * Called on every open after any create or upgrade. The DB_READ_ONLY broadcast here carries no
     * account, unlike the one in getWritableDatabaseOrRecover, and a read-only database can raise
     * both broadcasts in one open.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        LOG.debug("onOpen()+++++++++", null);
        super.onOpen(db);
        if (db.isReadOnly()) {
            LOG.debug("onOpen()::isReadOnly()=" + db.isReadOnly() + "++++++++++++++++++++++++++++++++++++", null);
            ContextExtensionsKt.sendEvernoteBroadcast(appContext, new Intent("com.obnevio.action.DB_READ_ONLY"));
        }
    }

    /**
     * Runs inside SQLiteOpenHelper's transaction, with the stored version in oldVersion. The steps
     * are cumulative: a file at version 60 skips every block below 61 and runs the rest in order.
     * The inner begin and end pairs nest inside the outer transaction, so any inner block that
     * ends without being marked successful rolls back the whole upgrade. Only the first group
     * (versions up to 56) clears the stored path. The method ends by handing off to the upgrade
     * helper.
     */
    @SneakyThrows
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOG.debug("onUpgrade()::oldVersion=" + oldVersion + "::to::" + newVersion, null);

        if (!account.isLoggedIn()) {
            LOG.error("onUpgrade() account mismatch", null);
            throw new IOException();
        }

        SharedPreferences appPreferences = AppPreferences.getAppPreferences(appContext);

        // Removes PROMO_CODE_LAST_SERVER_CHECKED from the promo preferences on every upgrade,
        // whatever the old version.
        PromoUtil.getPromoPreferences(appContext).edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply();

        long startTime = System.currentTimeMillis();


        try {

            // Posted to the main looper because onUpgrade runs on whichever thread opened the
            // database. Failures to post or to show the toast are swallowed, so the notice never
            // blocks the upgrade.
            Handler handler = new Handler(appContext.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        ToastUtils.showResourceAtGravity(R.string.upgrade_db, Toast.LENGTH_LONG, 0);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }

        try {
            // Versions below 51 get the attribute-map migration first, because the later steps in
            // this group work on tables it leaves behind.
            if (oldVersion < 51) {
                upgradeToVersion4_2(db);
            }

            // Adds the content_class indexes on notes and linked_notes. IF NOT EXISTS makes this a
            // no-op when the indexes are already there.
            if (oldVersion < 53) {
                LOG.debug("upgradeToVersion4_3", null);
                db.beginTransaction();
                try {
                    db.execSQL("CREATE INDEX IF NOT EXISTS " +
                            "notes_content_class" + " ON " +
                            "notes" + " (" +
                            "content_class" +
                            ");");
                    db.execSQL("CREATE INDEX IF NOT EXISTS " +
                            "linked_notes_content_class" + " ON " +
                            "linked_notes" + " (" +
                            "content_class" +
                            ");");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            if (oldVersion < 55) {
                upgradeToVersion4_4_LinkedNotebookTable(db);
            }

            // update all notes table for share date and content class
            if (oldVersion < 56) {
                upgradeToVersion4_4_NoteTable(db);
            }
        } catch (Exception e) {
            // Only this first group is guarded. The stored path and dbCreated are cleared so that
            // the next getInstance starts from a new file, and the IOException leaves through
            // SneakyThrows.
            LOG.error("onUpgrade()::", e);
            account.info().setLastDbFilePath(null, true);
            account.info().setDbCreated(false);
            throw new IOException();
        }

        // Mark moving to XAuth
        if (oldVersion < 57) {
            PreferenceRegistry.moveToXauth.setValue(Boolean.TRUE);
        }

        // Copies every usn row from sync_state into the new usn_state table and then drops
        // sync_state, all in one inner transaction.
        if (oldVersion < 58) {
            LOG.debug("upgradeToVersion5_0_Beta0", null);
            db.beginTransaction();
            try {
                // create table usn_state
                createUsnStateTable(db, "usn_state", false);

                // insert old values to new table
                db.execSQL("INSERT INTO " + "usn_state" + "( " +
                        "usn" + ") " +
                        "SELECT " +
                        "usn" + " FROM " +
                        "sync_state" +
                        ";");

                // delete table sync_state
                db.execSQL("DROP TABLE sync_state");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }

        if (oldVersion < 59) {
            // migrateFiles runs before and outside the transaction below, so files it moves stay
            // moved even if the update rolls back.
            AppServices.file().migrateFiles(appContext);

            LOG.debug("upgradeToVersion5_0_Beta2", null);
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                cv.put("has_recognition", SearchDataType.DOCUMENT_SEARCH_STRING.getValue());

                // Marks resources for offline indexing. A resource whose mime type is in the
                // quoted list from OfflineSearchIndex and whose length is at most 10 * 1024 * 1024
                // = 10,485,760 bytes gets has_recognition set to DOCUMENT_SEARCH_STRING's value. A
                // listed resource of 11,000,000 bytes is left unchanged.
                db.update("resources", cv, "mime" +
                        " IN (" + OfflineSearchIndex.joinQuotedSearchTypes() + " ) AND " +
                        "length" + " <= " + 10 * 1024 * 1024, null);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // ENABLE_OFFLINE_SEARCH is written only when the key is absent, so an existing stored
            // choice is kept. The indexing job is enqueued in either case, with the forced-run and
            // delay extras and this helper's account.
            if (!AppPreferences.getAppPreferences(Evernote.getAppContext()).contains("ENABLE_OFFLINE_SEARCH") && OfflineSearchUtil.isOfflineSearchEnabled()) {
                appPreferences.edit().putBoolean("ENABLE_OFFLINE_SEARCH", true).apply();
            }

            Intent searchIntent = new Intent("com.obnevio.action.START_SEARCH_INDEXING").putExtra("EXTRA_FORCED_RUN", true).putExtra("EXTRA_DELAY", true);
            AppServices.accountManager().putAccountInIntent(searchIntent, account);

            EvernoteJobIntentService.enqueue(EvernoteService.class, searchIntent);
        }

        //smart tags table
        if (oldVersion < 60) {
            // createSmartTagsTable uses IF NOT EXISTS for the table, but its seed INSERTs run
            // regardless, so this step relies on smart_tags_table not yet holding the seed ids.
            LOG.debug("upgradeToVersion5_0_Beta3", null);
            db.beginTransaction();
            try {
                // add smart tags table
                createSmartTagsTable(db, "smart_tags_table");

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }

        // recreate shortcuts table
        if (oldVersion < 61) {
            LOG.debug("upgradeToVersion5_0_Beta4", null);
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE IF EXISTS " +
                        "shortcuts");

                db.execSQL("DROP TABLE IF EXISTS " +
                        "shortcuts_log");
                // The unique index created next rejects a second shortcut of the same type for the
                // same identifier, while shortcut_order itself is not unique. Both tables have
                // just been dropped, so existing shortcuts are discarded and start empty.
                db.execSQL("CREATE TABLE IF NOT EXISTS " +
                        "shortcuts" + " (" +
                        "shortcut_order" +
                        " INTEGER NOT NULL," +
                        "shortcut_type" +
                        " VARCHAR NOT NULL," +
                        "identifier" +
                        " VARCHAR(" + 100 + ")," +
                        "linked_notebook_guid" +
                        " VARCHAR(36)" +
                        ");");

                // Add index
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS shortcuts_identifier ON " +
                        "shortcuts" + "(" +
                        "shortcut_type" + "," +
                        "identifier" +
                        ");");

                db.execSQL("CREATE TABLE IF NOT EXISTS " +
                        "shortcuts_log" + "(" +
                        "shortcut_type" +
                        " VARCHAR NOT NULL," +
                        "identifier" +
                        " VARCHAR(36)," +
                        "linked_notebook_guid" +
                        " VARCHAR(36)," +
                        "caused_local_modification" +
                        " integer default 0" +
                        ");");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // reset sync state
            account.info().setLastSyncTime(-1L);
            // Together with the -1 last sync time above, this resets the stored sync progress
            // after the shortcut tables are rebuilt.
            account.info().setSyncState(0);
        }

        //Thumbnail table failure count column
        if (oldVersion < 62) {
            // Each thumbnail table is rebuilt in its own inner transaction and gains
            // download_failure_count set to 0 by position. The linked copy keeps
            // linked_notebook_guid fourth, matching createLinkedNoteThumbnailsTable.
            LOG.debug("upgradeToVersion5_0_Beta5", null);

            LOG.debug("updating:" + "note_thumbnails", null);
            db.beginTransaction();
            try {
                // create the table temporarily
                createNoteThumbnailsTable(db, "note_thumbnails_new");

                // Add existing data to the new table
                db.execSQL("INSERT INTO " +
                        "note_thumbnails_new" + " " +
                        "SELECT " +
                        "note_guid" + "," +
                        "mime_type" + "," +
                        "usn" + "," +
                        // set value to 0
                        " 0 AS " + "download_failure_count" +
                        " FROM " + "note_thumbnails" +
                        ";");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "note_thumbnails");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + "note_thumbnails_new" + " RENAME TO " + "note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            LOG.debug("updating:" + "linked_note_thumbnails", null);
            db.beginTransaction();
            try {
                // create the table temporarily
                createLinkedNoteThumbnailsTable(db, "linked_note_thumbnails_new");

                // Add existing data to the new table
                db.execSQL("INSERT INTO " +
                        "linked_note_thumbnails_new" + " " +
                        "SELECT " +
                        "note_guid" + "," +
                        "mime_type" + "," +
                        "usn" + "," +
                        "linked_notebook_guid" + "," +
                        // set value to 0
                        " 0 AS " + "download_failure_count" +
                        " FROM " + "linked_note_thumbnails" +
                        ";");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "linked_note_thumbnails");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + "linked_note_thumbnails_new" + " RENAME TO " + "linked_note_thumbnails");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // For business users, revoked business notebooks are switched to full sync
        if (oldVersion < 63) {
            // Applies only when the account manager's current account is a logged-in business
            // user. Its linked notebooks with that business id and the REVOKED sync_mode value are
            // switched to ALL, and other notebooks keep their mode.
            LOG.debug("upgradeToVersion5_0_1", null);
            Account curAccount = AppServices.accountManager().getAccount();
            if (curAccount.isLoggedIn() && curAccount.info().isBusinessUser()) {

                LOG.debug("upgradeToVersion5_0_1::user is Business", null);
                ContentValues cv = new ContentValues();
                cv.put("sync_mode", SharePrivilege.ALL.getValue());

                db.update(
                        "linked_notebooks",
                        cv,
                        "business_id" + "=? and " +
                                "sync_mode" + " =? ",
                        new String[]{
                                String.valueOf(curAccount.info().getBusinessId()),
                                String.valueOf(SharePrivilege.REVOKED.getValue())
                        });

            }
        }

        // Makes no change to the database; the lookup of the current account is wrapped so that a
        // failure is only logged.
        if (oldVersion < 64) {
            try {
                LOG.debug("upgradeToVersion5_0_2", null);
                Account curAcc = AppServices.accountManager().getAccount();
                if (curAcc.isLoggedIn()) {
                    LOG.debug("upgradeToVersion5_0_1::user is signed in", null);
                }
            } catch (Exception e) {

                LOG.error("upgradeToVersion5_0_2:", e);
            }
        }

        // snippets table
        if (oldVersion < 65) {
            // createSnippetsTable uses IF NOT EXISTS, so an existing snippets_table is kept. The
            // MOVE_SNIPPET_TO_DB task is queued for a logged-in current account inside the same
            // try.
            LOG.debug("upgradeToVersion5_1_Beta0", null);
            db.beginTransaction();
            try {
                createSnippetsTable(db, "snippets_table");

                Account curAcc = AppServices.accountManager().getAccount();
                if (curAcc.isLoggedIn()) {
                    curAcc.info().addMaintenanceTask(AccountInfo2.MaintenanceTask.MOVE_SNIPPET_TO_DB);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        // add new columns in linked notebook table
        if (oldVersion < 67) {
            // The copy names no columns, so the SELECT order must match
            // createLinkedNotebooksWithSettingsTable's column order, with the three new columns
            // last as 0. For example, a row with business_id 5 keeps 5 and gets
            // subscription_settings 0, are_subscription_settings_dirty 0 and share_id 0.
            LOG.debug("upgradeToVersion5_1_Beta2", null);
            db.beginTransaction();
            try {
                final String TEMP_TABLE = "linked_notebooks_new";
                // create the table temporarily
                createLinkedNotebooksWithSettingsTable(db, TEMP_TABLE);

                // Add existing data to the linked_notebook table by copy all old keys to the new table
                db.execSQL("INSERT INTO " + TEMP_TABLE + " SELECT " +
                        "guid" + "," +
                        "usn" + "," +
                        "share_name" + "," +
                        "user_name" + "," +
                        "shard_id" + "," +
                        "share_key" + "," +
                        "uri" + "," +
                        "uploaded" + "," +
                        "sync_mode" + " ," +
                        "notebook_guid" + "," +
                        "notestore_url" + "," +
                        "web_prefix_url" + "," +
                        "stack" + "," +
                        "dirty" + "," +
                        "permissions" + "," +
                        "business_id" + "," +
                        // set default value
                        "0 AS" + " " + "subscription_settings" + "," +
                        // set default value
                        "0 AS" + " " + "are_subscription_settings_dirty" + "," +
                        // set default value
                        "0 AS" + " " + "share_id" +
                        " FROM " +
                        "linked_notebooks");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "linked_notebooks");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + TEMP_TABLE + " RENAME TO " + "linked_notebooks");
                db.setTransactionSuccessful();
            } finally {
                // Queued in finally, before the transaction ends, so the linked notebook sync is
                // scheduled whether or not the copy succeeded.
                Account curAccount = AppServices.accountManager().getAccount();
                if (curAccount.isLoggedIn()) {
                    curAccount.info().addMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
                }
                db.endTransaction();
            }
        }

        // check the old preference values if sync interval is none
        if (oldVersion < 68) {
            // A stored sync_interval of -1 becomes auto_sync false and an interval of
            // oneHourMillis. A missing key parses the one-hour default and changes nothing, and a
            // non-numeric value is ignored.
            SharedPreferences syncPref = AppPreferences.getAppPreferences(appContext);
            try {
                String val = AppPreferences.oneHourMillis;
                long syncInterval = Long.parseLong(syncPref.getString("sync_interval", val));
                if (syncInterval == -1) {

                    syncPref.edit().putBoolean("auto_sync", false).putString("sync_interval", val).apply();
                }
            } catch (NumberFormatException e) {
                //ignore
            }
        }

        if (oldVersion < 70) {
            LOG.debug("upgradeToVersion5_2", null);
            final Account curAccount = AppServices.accountManager().getAccount();
            if (curAccount.isLoggedIn()) {
                curAccount.info().addMaintenanceTask(AccountInfo2.MaintenanceTask.MOVE_SNIPPET_TO_DB);
            }
        }

        // recreate search tables
        if (oldVersion < 71) {
            // All four search tables are dropped without IF EXISTS, so each must exist or the step
            // throws. Only the personal pair is recreated, now with grammar, words, type,
            // linked_notebook_guid and usn, and any existing definitions and results are
            // discarded.
            LOG.debug("upgradeToVersion5_3_Beta1", null);
            db.beginTransaction();
            try {
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("DROP TABLE search_results");
                db.execSQL("DROP TABLE linked_search_definitions");
                db.execSQL("DROP TABLE linked_search_results");
                db.execSQL("CREATE TABLE search_definitions (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "grammar TEXT NOT NULL," +
                        "words TEXT," +
                        "type INTEGER NOT NULL DEFAULT 0," +
                        "linked_notebook_guid" + " VARCHAR(36)," +
                        "usn" + " INTEGER NOT NULL" +
                        ");"
                );
                db.execSQL("CREATE TABLE search_results (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "search_def_id INTEGER NOT NULL," +
                        "guid TEXT NOT NULL" +
                        ");"
                );

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 72) {
            // Queues SYNC_LINKED_NOTEBOOKS again for a logged-in current account; the schema does
            // not change.
            LOG.debug("upgradeToVersion5_3_Beta2", null);

                final Account curAccount = AppServices.accountManager().getAccount();
                if (curAccount.isLoggedIn()) {
                    curAccount.info().addMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
                }

        }

        // NOTE : No need of any DB changes here.
        if (oldVersion < 73) {
            // Writes false only when no upgrade preference is stored, leaving any existing value
            // in place.
            if (!account.info().hasUpgradePreference()) {
                account.info().setUpgradePreference(false);
            }
        }

        // added new columns to the linked notes table
        if (oldVersion < 74) {
            // ClearKratiTask is started on a new thread with this helper before the linked_notes
            // rebuild, so it runs alongside the rest of onUpgrade rather than before it.
            LOG.debug("upgradeToVersion5_5", null);

            (new Thread(new ClearKratiTask(this))).start();

            db.beginTransaction();
            try {

                // The copy below goes by position: 31 existing columns in createDaldaRoFullTable
                // order, then 0 and 0 for creator_id and last_editor_id. Dropping linked_notes
                // removes its indexes, which is why both are created again after the rename.
                final String TEMP_TABLE = "linked_notes_new";
                // create the table temporarily
                createDaldaRoFullTable(db, TEMP_TABLE);

                // Add existing data to the linked notes table by copy all old keys to the new table
                db.execSQL("INSERT INTO " + TEMP_TABLE + " SELECT " +
                        "guid" + ", " +
                        "notebook_guid" + ", " +
                        "title" + ", " +
                        "content_length" + ", " +
                        "content_hash" + ", " +
                        "created" + ", " +
                        "updated" + ", " +
                        "deleted" + ", " +
                        "is_active" + ", " +
                        "usn" + ", " +
                        "cached" + ", " +
                        "dirty" + ", " +
                        "city" + ", " +
                        "state" + ", " +
                        "country" + ", " +
                        "subject_date" + ", " +
                        "latitude" + ", " +
                        "longitude" + ", " +
                        "altitude" + ", " +
                        "author" + ", " +
                        "source" + ", " +
                        "source_url" + ", " +
                        "source_app" + ", " +
                        "task_date" + ", " +
                        "task_complete_date" + ", " +
                        "task_due_date" + ", " +
                        "place_name" + ", " +
                        "content_class" + ", " +
                        "note_share_date" + ", " +
                        "note_share_key" + ", " +
                        "linked_notebook_guid" + ", " +
                        // creator_id
                        "0, " +
                        // last_editor_id
                        "0" +
                        " FROM " + "linked_notes");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "linked_notes");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + TEMP_TABLE + " RENAME TO " + "linked_notes");

                // Add indexes
                db.execSQL("CREATE INDEX IF NOT EXISTS " +
                        "linked_notes_linked_notebook_guid" + " ON " +
                        "linked_notes" + " (" +
                        "linked_notebook_guid" +
                        ");");
                // Together with the index created just before it, this restores both linked_notes
                // indexes inside the same transaction, so a failure rolls back the rebuild along
                // with them.
                db.execSQL("CREATE INDEX IF NOT EXISTS " +
                        "linked_notes_content_class" + " ON " +
                        "linked_notes" + " (" +
                        "content_class" +
                        ");");
                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 75) {
            Context context = appContext;
            // Converts a stored PIN only when both PIN_SECRET and PIN are present. The stored
            // value is Base64-decoded, run through AppPreferences.xorEncrypt with the secret,
            // hashed with AppPreferences.sha256 and the secret, Base64-encoded again and written
            // back as PIN. Any exception, including bad Base64 input, is logged and the stored PIN
            // stays as it was.
            LOG.debug("upgradeToVersion5_5_1", null);
            try {

                SharedPreferences pref = AppPreferences.getAppPreferences(context);
                String secretKey = pref.getString("PIN_SECRET", null);

                if (secretKey != null) {

                    String oldPin = pref.getString("PIN", null);

                    if (oldPin != null) {

                        LOG.debug("upgradeToVersion5_5_1:pin exists", null);

                        // Each intermediate byte array becomes a String using the platform default
                        // charset before it is passed to the next step.
                        byte[] oldPinBytes = oldPin.getBytes();
                        oldPinBytes = android.util.Base64.decode(oldPinBytes, 0, oldPinBytes.length, 0);
                        if (oldPinBytes != null) {
                            String xorString = new String(oldPinBytes);
                            oldPinBytes = AppPreferences.xorEncrypt(xorString, secretKey);
                            xorString = new String(oldPinBytes);
                            oldPinBytes = AppPreferences.sha256(xorString, secretKey);
                            if (oldPinBytes != null) {
                                String encryptedPIN = Base64Codec.encode(oldPinBytes);
                                pref.edit().putString("PIN", encryptedPIN).apply();
                                LOG.debug("upgradeToVersion5_5_1:setPin() conversion done", null);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LOG.error("upgradeToVersion5_5_1", e);
            }

            LOG.debug("upgradeToVersion5_5_1:done", null);
        }

        // Both resource tables gain ink_signature as NULL through positional copies in one inner
        // transaction. If the linked copy fails, the personal rebuild is rolled back as well.
        if (oldVersion < 76) {
            LOG.debug("upgradeToVersion5_6", null);
            db.beginTransaction();
            try {
                // create the table temporarily
                final String TEMP_RESOURCE_TABLE = "resources_new";
                createResourcesTable(db, TEMP_RESOURCE_TABLE);

                // Add existing data to the new resources table by copy all old keys to the new table
                db.execSQL("INSERT INTO " +
                        TEMP_RESOURCE_TABLE + " " +
                        "SELECT " +
                        "guid" + " ," +
                        "note_guid" + " ," +
                        "resource_file" + " ," +
                        "mime" + " ," +
                        "width" + " ," +
                        "height" + " ," +
                        "usn" + " ," +
                        "hash" + " ," +
                        "cached" + " ," +
                        "length" + " ," +
                        "dirty" + " ," +
                        "has_recognition" + " ," +
                        "source_url" + " ," +
                        "timestamp" + " ," +
                        "latitude" + " ," +
                        "longitude" + " ," +
                        "altitude" + " ," +
                        "camera_make" + " ," +
                        "camera_model" + " ," +
                        "filename" + " ," +
                        "attachment" + " ," +
                        "reco_cached" + " ," +
                        // set ink signature to null
                        "null" + " AS " + "ink_signature" +
                        " FROM " + "resources" +
                        ";");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "resources");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + TEMP_RESOURCE_TABLE + " RENAME TO " + "resources");

                // create the table temporarily
                final String TEMP_LINKED_RESOURCE_TABLE = "linked_resources_new";
                // In this copy, linked_notebook_guid comes between attachment and reco_cached,
                // matching createLinkedResourcesTable, and ink_signature is NULL last.
                createLinkedResourcesTable(db, TEMP_LINKED_RESOURCE_TABLE);

                // Add existing data to the new linked resources table by copy all old keys to the new table
                db.execSQL("INSERT INTO " +
                        TEMP_LINKED_RESOURCE_TABLE + " " +
                        "SELECT " +
                        "guid" + " ," +
                        "note_guid" + " ," +
                        "resource_file" + " ," +
                        "mime" + " ," +
                        "width" + " ," +
                        "height" + " ," +
                        "usn" + " ," +
                        "hash" + " ," +
                        "cached" + " ," +
                        "length" + " ," +
                        "dirty" + " ," +
                        "has_recognition" + " ," +
                        "source_url" + " ," +
                        "timestamp" + " ," +
                        "latitude" + " ," +
                        "longitude" + " ," +
                        "altitude" + " ," +
                        "camera_make" + " ," +
                        "camera_model" + " ," +
                        "filename" + " ," +
                        "attachment" + " ," +
                        "linked_notebook_guid" + " ," +
                        "reco_cached" + " ," +
                        // set ink signature to null
                        "null" + " AS " + "ink_signature" +
                        " FROM " + "linked_resources" +
                        ";");

                // delete old tables after success data population
                db.execSQL("DROP TABLE linked_resources");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + TEMP_LINKED_RESOURCE_TABLE + " " +
                        "RENAME TO " + "linked_resources");

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        //Updates the snippet bit mask to 0 for personal notebooks and to 1 for
        //linked notes for previous post it mime type
        if (oldVersion < 77) {
            upgradeToVersion5_6_1(db);
        }


        if (oldVersion < 78) {
            LOG.debug("upgradeToVersion5_6_1_1", null);
            // Every sticker_id is scanned. Finding 128 is the only trigger for the remap below, so
            // a table without that id keeps all its ids.
            boolean hasWorkSticker = false;
            Cursor c = null;
            try {
                c = db.query("smart_tags_table", new String[]{"sticker_id"}, null, null, null, null, null);

                int colId = 0;

                if (null != c && c.moveToFirst()) {
                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                        int stickerId = c.getInt(colId);
                        LOG.debug("stickerID = " + stickerId, null);

                        // WORK tag sticker
                        if (stickerId == 128) {
                            LOG.debug("found old work sticker ID", null);
                            hasWorkSticker = true;
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            /**
             * fix mapping from old sticker ids to new
             */
            if (hasWorkSticker) {
                LOG.debug("DB has old sticker IDs, updating to new values", null);
                // A single ContentValues is reused, and each put replaces sticker_id. Each update
                // moves the rows holding one old id (2, 8, 16, 32, 64, then 128) to the matching
                // WorkspaceFlag value, in that order. These updates have no inner transaction and
                // rely on the outer upgrade transaction.
                ContentValues cv = new ContentValues();

                cv.put("sticker_id", WorkspaceFlag.HOME.getValue());
                db.update(
                        "smart_tags_table",
                        cv,
                        "sticker_id" + "=?",
                        new String[]{Integer.toString(2)});

                cv.put("sticker_id", WorkspaceFlag.ACTION.getValue());
                db.update(
                        "smart_tags_table",
                        cv,
                        "sticker_id" + "=?",
                        new String[]{Integer.toString(8)});

                cv.put("sticker_id", WorkspaceFlag.REJECTED.getValue());
                db.update(
                        "smart_tags_table",
                        cv,
                        "sticker_id" + "=?",
                        new String[]{Integer.toString(16)});

                cv.put("sticker_id", WorkspaceFlag.APPROVED.getValue());
                db.update(
                        "smart_tags_table",
                        cv,
                        "sticker_id" + "=?",
                        new String[]{Integer.toString(32)});

                cv.put("sticker_id", WorkspaceFlag.TRAVEL.getValue());
                db.update(
                        "smart_tags_table",
                        cv,
                        "sticker_id" + "=?",
                        new String[]{Integer.toString(64)});

                cv.put("sticker_id", WorkspaceFlag.WORK.getValue());
                db.update(
                        "smart_tags_table",
                        cv,
                        "sticker_id" + "=?",
                        new String[]{Integer.toString(128)});
            }
        }

        if (oldVersion < 79) {

            LOG.debug("upgradeToVersion5_6_2", null);

            try {
                SharedPreferences pref = AppPreferences.getAppPreferences(appContext);
                // Applies only when the thumbnail database was flagged corrupt and was not already
                // on internal storage. Both corruption flags are removed and
                // THUMBNAIL_ON_INTERNAL_STORAGE is set true. Failures are logged, and the table
                // work below runs either way.
                boolean dbCorrupted = pref.getBoolean("THUMBNAIL_DB_CORRUPTED", false);
                boolean isOnInternal = pref.getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

                if (dbCorrupted && !isOnInternal) {
                    LOG.debug("upgradeToVersion5_6_2:removing corrupted pref.", null);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove("THUMBNAIL_DB_CORRUPTED_DELETED");
                    editor.remove("THUMBNAIL_DB_CORRUPTED");
                    editor.putBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", true);
                    editor.apply();
                    LOG.debug("upgradeToVersion5_6_2:added thumb internal storage pref.", null);
                }
            } catch (Throwable t) {
                LOG.error("upgradeToVersion5_6_2", t);
            }

            // The resource app data tables keep guid and key but get NULL as every value, so
            // values stored earlier are not carried into the rebuilt tables.
            LOG.debug("upgradeToFullResourceAppDataTable", null);
            db.beginTransaction();
            try {
                // create the table temporarily
                final String TEMP_RESOURCE_APP_TABLE = "resource_app_data_new";
                createResourceAppDataTable(db, TEMP_RESOURCE_APP_TABLE);

                // Add existing data to the new table by copy all old keys to the new table
                db.execSQL("INSERT INTO " +
                        TEMP_RESOURCE_APP_TABLE + " " +
                        "SELECT " +
                        "guid" + " ," +
                        "key" + " ," +
                        // set value to null
                        "null AS " + "value" +
                        " FROM " + "resource_app_data" +
                        ";");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "resource_app_data");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + TEMP_RESOURCE_APP_TABLE + " " +
                        "RENAME TO " + "resource_app_data"
                );

                // create the table temporarily
                final String TEMP_RESOURCE_LINKED_APP_TABLE = "linked_resource_app_data_new";
                // The linked table is copied in its own column order, guid, linked_notebook_guid,
                // key, then NULL for value, matching createLinkedResourceAppDataTable.
                createLinkedResourceAppDataTable(db, TEMP_RESOURCE_LINKED_APP_TABLE);

                // Add existing data to the new table by copy all old keys in the new table's column order
                db.execSQL("INSERT INTO " +
                        TEMP_RESOURCE_LINKED_APP_TABLE + " " +
                        "SELECT " +
                        "guid" + " ," +
                        "linked_notebook_guid" + " ," +
                        "key" + " ," +
                        // set value to null
                        "null AS " + "value" +
                        " FROM " + "linked_resource_app_data" +
                        ";");

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "linked_resource_app_data");

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + TEMP_RESOURCE_LINKED_APP_TABLE + " " +
                        "RENAME TO " + "linked_resource_app_data"
                );
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // The smart tags rebuild keeps sticker_id, tag_guid and notebook_guid and sets the
            // three new flags to 0. The DELETE is needed because createSmartTagsTable seeds rows
            // whose sticker_ids would clash with the copied rows on the primary key and make the
            // INSERT fail.
            db.beginTransaction();
            try {
                LOG.debug("upgradeToVersion5_6_2:creating table:" +
                        "smart_tags_table_new", null);
                createSmartTagsTable(db, "smart_tags_table_new");

                LOG.debug("upgradeToVersion5_6_2:created table:" +
                        "smart_tags_table_new", null);

                //empty table since it contains initialized rows of null
                db.execSQL("DELETE FROM " + "smart_tags_table_new" + ";");

                // For example, a row with sticker_id 4, a tag guid and no notebook guid comes
                // across with tag_linked, notebook_linked and notebook_business all 0.
                db.execSQL("INSERT INTO " + "smart_tags_table_new" + " " +
                        "SELECT " +
                        "sticker_id" + " ," +
                        "tag_guid" + " ," +
                        "notebook_guid" + " ," +
                        // set tag linked to false
                        "0 AS " + "tag_linked" + " ," +
                        // set notebook linked to false
                        "0 AS " + "notebook_linked" + " ," +
                        // set notebook business to false
                        "0 AS " + "notebook_business" +
                        " FROM " + "smart_tags_table" +
                        ";");

                LOG.debug("upgradeToVersion5_6_2:inserted rows from old to new table", null);

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "smart_tags_table");
                LOG.debug("upgradeToVersion5_6_2:drop old table", null);

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + "smart_tags_table_new" +
                        " RENAME TO " + "smart_tags_table");

                LOG.debug("upgradeToVersion5_6_2:renamed new table", null);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }


        if (oldVersion < 80) {
            LOG.debug("upgradeToVersion5_7_1:", null);
            db.beginTransaction();
            try {
                LOG.debug("upgradeToVersion5_7_1:creating table:" +
                        "sync_errors_new", null);
                // createSyncErrorsTable seeds nothing, so the DELETE that follows only clears rows
                // already in the temp table. The copy then fills the new columns with defaults.
                createSyncErrorsTable(db, "sync_errors_new");

                LOG.debug("upgradeToVersion5_7_1:created table:" +
                        "sync_errors_new", null);

                //empty table
                db.execSQL("DELETE FROM " + "sync_errors_new" + ";");

                // Positional copy: the six old columns, then usn 0, time 0, both hashes NULL and
                // recoverable_err 0.
                db.execSQL("INSERT INTO " + "sync_errors_new" + " " +
                        "SELECT " +
                        "guid" + " ," +
                        "linked_notebook_guid" + " ," +
                        "type" + " ," +
                        "date" + " ," +
                        "count" + " ," +
                        "error" + " ," +
                        // set default value
                        "0 AS " + "usn" + " ," +
                        // set default value
                        "0 AS " + "time" + " ," +
                        // set default value
                        "NULL AS " + "content_hash" + " ," +
                        // set default value
                        "NULL AS " + "title_hash" + " ," +
                        // set value to 0
                        "0 AS " + "recoverable_err" +
                        " FROM " + "sync_errors" +
                        ";");

                LOG.debug("upgradeToVersion5_7_1:inserted rows from old to new table", null);

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "sync_errors");
                LOG.debug("upgradeToVersion5_7_1:drop old table", null);

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + "sync_errors_new" +
                        " RENAME TO " + "sync_errors");

                LOG.debug("upgradeToVersion5_7_1:renamed new table", null);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion < 81) {

            LOG.debug("upgradeToVersion5_7_1_1:", null);

            db.beginTransaction();
            try {
                LOG.debug("upgradeToVersion5_7_1_1:creating table:" +
                        "linked_notebooks_new", null);
                // createSharedNotebooksTable gives the final linked_notebooks layout. The 19 old
                // columns are copied by position and user_id is set to 0.
                createSharedNotebooksTable(db, "linked_notebooks_new");

                LOG.debug("upgradeToVersion5_7_1_1:created table:" +
                        "linked_notebooks_new", null);

                //empty table
                db.execSQL("DELETE FROM " + "linked_notebooks_new" + ";");

                db.execSQL("INSERT INTO " + "linked_notebooks_new" + " " +
                        "SELECT " +
                        "guid" + "," +
                        "usn" + "," +
                        "share_name" + " ," +
                        "user_name" + " ," +
                        "shard_id" + " ," +
                        "share_key" + " ," +
                        "uri" + " ," +
                        "uploaded" + " ," +
                        "sync_mode" + " ," +
                        "notebook_guid" + " ," +
                        "notestore_url" + " ," +
                        "web_prefix_url" + " ," +
                        "stack" + " ," +
                        "dirty" + " ," +
                        "permissions" + " ," +
                        "business_id" + " ," +
                        "subscription_settings" + " ," +
                        "are_subscription_settings_dirty" + " ," +
                        "share_id" + " ," +
                        // set default value
                        "0" + " AS " + "user_id" +
                        " FROM " + "linked_notebooks" +
                        ";");

                LOG.debug("upgradeToVersion5_7_1_1:inserted rows from old to new table", null);

                // delete old tables after success data population
                db.execSQL("DROP TABLE " + "linked_notebooks");
                LOG.debug("upgradeToVersion5_7_1_1:drop old table", null);

                // rename the temp table with original name
                db.execSQL("ALTER TABLE " + "linked_notebooks_new" +
                        " RENAME TO " + "linked_notebooks");

                LOG.debug("upgradeToVersion5_7_1_1:renamed new table", null);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        //Update unsaved notes directory path.
        if (oldVersion < 82) {
            // Returns before the copy finishes, because the work runs on its own thread.
            moveUnsavedNotesDirectory();
        }

        LOG.info("Old DB upgrade logic ends, new starts", null);

        // the new upgrade logic starts from version 85 at the earliest
        int upGradeFromVersion = oldVersion < 85 ? 85 : oldVersion + 1;
        // Any oldVersion below 85 maps to 85, and a newer one to the next version. For example,
        // oldVersion 82 gives 85 and oldVersion 100 gives 101. No block in this method handles 83
        // or 84. The upgrade helper receives the application context and this helper's account and
        // applies its steps to the same db inside the outer transaction.
        EvernoteDatabaseUpgradeHelper upgradeHelper = new EvernoteDatabaseUpgradeHelper(this.appContext, account);
        upgradeHelper.upgrade(db, upGradeFromVersion);

        // The time covers everything from the promo preference removal onward and is only logged.
        long endTime = System.currentTimeMillis();
        long upgradeTime = endTime - startTime;

        LOG.info("DB Upgraded in " + upgradeTime + " ms", null);
    }
}
