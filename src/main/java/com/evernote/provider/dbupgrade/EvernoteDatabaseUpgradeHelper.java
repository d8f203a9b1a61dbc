/*
 * Brings an account's SQLite database from an older schema version up to CURRENT_DATABASE_VERSION
 * by running one private routine per version number. upgrade walks the numbers from the given old
 * version upward and finds each routine by reflection from a name prefix plus the number. Every
 * number in that range therefore needs a method with exactly that name and a single SQLiteDatabase
 * parameter. Most routines open a transaction, hand a version constant to per-table upgrader
 * classes, mark success and end the transaction in a finally block, so a routine that throws rolls
 * back its own changes. Some routines also use the constructor's account and context to set
 * preferences, queue account maintenance tasks or run the workspace migration.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global2;
import com.obnevio.websocket.db.WebSocketTableCreator;

import java.lang.reflect.Method;

import logging.Logger2;

import app.sync.WorkspaceSyncer;

import app.sharing.model.SharePrivilege;

/**
 * One instance serves one account; routines read account data from mAccount, except routine 108,
 * which fetches the default account itself.
 */
public class EvernoteDatabaseUpgradeHelper {

    protected final static Logger2 LOGGER = Logger2.getLogger(EvernoteDatabaseUpgradeHelper.class);

    /**
     * Equals VERSION_5_8_2, the lowest number that has an upgrade routine; an old version below 85
     * makes upgrade fail on its first lookup, because no lower upgradeToVersion_ method exists.
     */
    public final static int MINIMUM_VERSION = 85;
    /**
     * Upper bound of the upgrade loop and equal to VERSION_10_6_5. Raising it requires a matching
     * upgradeToVersion_ routine for each new number, or the reflective lookup throws and upgrade
     * fails.
     */
    public final static int CURRENT_DATABASE_VERSION = 137;

    // v5.8.2
    public final static int VERSION_5_8_2 = 85;

    // v5.8.3
    public final static int VERSION_5_8_3 = 86;

    // v5.9.0 beta 2
    public final static int VERSION_5_9_BETA_2 = 87;

    // v5.9.0 beta 3
    public final static int VERSION_5_9_BETA_3 = 88;

    // v5.9.0 beta 4
    public final static int VERSION_5_9_BETA_4 = 89;

    // v5.9.0 beta 5
    public final static int VERSION_5_9_BETA_5 = 90;

    // 5.9.0
    public final static int VERSION_5_9_0 = 91;

    // 5.9.0.1
    public final static int VERSION_5_9_0_1 = 92;

    // This version of the app added history items
    public final static int VERSION_6_0_BETA_1 = 93;

    /**
     * Each version constant equals the schema number of the routine that upgrades to it; routines
     * pass the constant to table upgraders, which pick their step from the number.
     */
    public final static int VERSION_6_0_BETA_2 = 94;

    public final static int VERSION_6_0_BETA_3 = 95;

    // v6.0.1
    public final static int VERSION_6_0_1 = 96;

    // This version of app added messaging
    public final static int VERSION_6_1_BETA_1 = 97;

    // Updated messaging columns for failures
    public final static int VERSION_6_1_BETA_1_1 = 98;

    // More messages updates
    public final static int VERSION_6_1_0_1 = 99;

    public final static int VERSION_6_1_0_2 = 100;

    public final static int VERSION_6_3_3 = 101;

    public final static int VERSION_6_4_BETA_1 = 102;

    public final static int VERSION_6_4_BETA_2 = 103;

    public final static int VERSION_7_5_BETA_2 = 104;

    // Work Chat 2.0
    public final static int VERSION_7_0_6 = 105;

    // Work Chat 2.0 Backfill
    public final static int VERSION_7_1 = 106;

    // Work Chat 2.0 M3
    public final static int VERSION_7_2 = 107;

    // Add last photo updated data
    public final static int VERSION_7_4 = 108;

    // Repair identities table
    public final static int VERSION_7_4_1 = 109;

    /**
     * Routine 110 passes this to both the remote notebooks and the duplicate remote notebooks
     * upgraders.
     */
    public final static int VERSION_7_7 = 110;

    // Recompute note sizes
    public final static int VERSION_7_8 = 111;

    /**
     * Routine 112 passes this to the remote notebooks and notebooks upgraders.
     */
    public final static int VERSION_7_9 = 112;

    public final static int VERSION_7_9_4 = 113;

    public final static int VERSION_7_9_4_1 = 114;

    public final static int VERSION_7_9_5 = 115;

    public final static int VERSION_7_9_5_1 = 116;

    /**
     * Routine 117 is empty, but the number still needs its method so the loop can look it up.
     */
    public final static int VERSION_7_9_7_skip = 117;

    /**
     * Routine 118 passes this value to five table upgraders in one transaction.
     */
    public final static int VERSION_7_9_7 = 118;

    /**
     * Routine 119 passes this to the notes table upgrader only.
     */
    public final static int VERSION_7_9_9 = 119;

    public final static int VERSION_7_9_9_1 = 120;

    /**
     * Routine 121 uses this both to create the upload state table and to add triggers.
     */
    public final static int VERSION_7_13 = 121;

    /**
     * Routine 122 passes this to six upgraders and, for business accounts, also runs the workspace
     * migration.
     */
    public final static int VERSION_8_0 = 122;

    /**
     * Routines 123, 124 and 125 pass 123, 124 and 125 to the workspaces upgrader, one step each.
     */
    public final static int VERSION_8_0_1 = 123;

    public final static int VERSION_8_0_2 = 124;

    public final static int VERSION_8_0_3 = 125;

    public final static int VERSION_8_0_7 = 126;

    // Tasks data structure
    public final static int VERSION_8_0_8 = 127;

    // add web socket table
    public final static int VERSION_8_0_9 = 128;

    /**
     * Routine 129 is empty; the number exists so the loop can pass through it.
     */
    public final static int VERSION_8_0_10 = 129;

    // notebook in cooperation spaces
    public final static int VERSION_10_3_5 = 130;

    /**
     * Routine 131 passes this to the task note table upgrader.
     */
    public final static int VERSION_10_4_3 = 131;

    /**
     * Routine 132 has an empty body.
     */
    public final static int VERSION_10_5_2 = 132;

    // Empty upgrade path
    public final static int VERSION_10_5_10 = 133;

    /**
     * Routine 134 passes this to the notes and DaldaRo table upgraders.
     */
    public final static int VERSION_10_6_2 = 134;

    // Empty upgrade path
    public final static int VERSION_10_6_3 = 135;

    /**
     * Routine 136 passes this to the task and task rule table upgraders.
     */
    public final static int VERSION_10_6_4 = 136;

    // Empty upgrade path
    public final static int VERSION_10_6_5 = 137;

    public static final String ERROR_MSG = "Please write the upgrade routine for version:";
    /**
     * Joined with each version number in upgrade to form the routine name, so 121 gives
     * upgradeToVersion_121; changing it means renaming every routine.
     */
    private static final String UPGRADE_ROUTINE_PREFIX = "upgradeToVersion_";

    /**
     * Read only by routines 86 and 97, to reach the app preferences.
     */
    @NonNull
    private final Context mContext;
    /**
     * Account whose database is upgraded. Most routines check isValid before reading its account
     * info, and setupBackfill also requires a positive business id.
     */
    @NonNull
    private final Account mAccount;

    /**
     * Only stores the two collaborators; no database work happens until upgrade is called.
     */
    public EvernoteDatabaseUpgradeHelper(@NonNull Context context,
                                         @NonNull Account account) {
        mContext = context;
        mAccount = account;
    }

    /**
     * Runs the workspace migration only for a valid account whose business id is above zero, so
     * accounts without a business skip it. Routines 123 and 124 call it inside their own open
     * transaction, so a failed migration rolls back their table changes too.
     */
    private void setupBackfill(SQLiteDatabase database) {
        if (mAccount.isValid() && mAccount.getAccountInfo().getBusinessId() > 0) {
            WorkspaceSyncer.Companion.migrateDatabase(mAccount, database);
        }
    }

    // Database version = 101
    private void upgradeToVersion_101(SQLiteDatabase db) {
        // The shared notebook upgrader receives 101 and picks its step from that number; the
        // transaction makes the step all or nothing.
        try {
            LOGGER.info("upgradeToVersion_101: Removing notebook owner info from SharedNotebookTable", null);
            db.beginTransaction();
            SharedNotebookTableUpgrade.upgrade(db, VERSION_6_3_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // No upgrade here.
    private void upgradeToVersion_100(SQLiteDatabase db) {
    }

    // Database version = 102
    private void upgradeToVersion_102(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_102: Invalidating RemoteNotebooksTable contacts for re-sync", null);
            db.beginTransaction();
            // No WHERE clause, so user_last_updated is reset to 0 in every linked_notebooks row.
            db.execSQL("UPDATE linked_notebooks SET user_last_updated = 0");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 103
    private void upgradeToVersion_103(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_103: Rename SharedNotebookTable.LINKED_NOTEBOOK_GUID TO NOTEBOOK_GUID", null);
            db.beginTransaction();
            // Passes 103, the value of VERSION_6_4_BETA_2, to the shared notebook upgrader.
            SharedNotebookTableUpgrade.upgrade(db, VERSION_6_4_BETA_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Update notes table and linked notes table
    private void upgradeToVersion_104(SQLiteDatabase db) {
        // The notes and DaldaRo tables change in the same transaction, so a failure in either
        // leaves both unchanged.
        try {
            db.beginTransaction();
            NotesTableUpgrade.upgrade(db, VERSION_7_5_BETA_2);
            DaldaRoTableUpgrade.upgrade(db, VERSION_7_5_BETA_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // v7.0.6 Work Chat 2.0
    private void upgradeToVersion_105(SQLiteDatabase db) {
        // Passes the literal 105, which equals VERSION_7_0_6. The existing message tables are
        // upgraded first and the two change tables are created after them, all in one transaction.
        try {
            LOGGER.info("upgradeToVersion_105: Work Chat 2.0", null);
            db.beginTransaction();
            MessageThreadsTableUpgrade.upgrade(db, 105);
            MessagesTableUpgrade.upgrade(db, 105);
            OutboundMessagesTableUpgrade.upgrade(db, 105);
            OutboundMessageThreadsTableUpgrade.upgrade(db, 105);
            MessageThreadChangesTableUpgrade.createTable(db, 105);
            OutboundMessageThreadChangesTableUpgrade.createTable(db, 105);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets msg_max_event_id to 0 in every usn_state row, since no selection is given. Routine 106
     * calls it outside any transaction and routine 109 calls it inside one.
     */
    private void wipeMaxEventId(SQLiteDatabase db) {
        final ContentValues cv = new ContentValues();
        cv.put("msg_max_event_id", 0);
        db.update("usn_state", cv, null, null);
    }

    // v7.1 Work Chat 2.0 Backfill
    private void upgradeToVersion_106(SQLiteDatabase db) {
        // Runs without its own transaction and catches any Throwable after logging and reporting
        // it, so a failed reset does not stop the loop from moving on to 107.
        try {
            LOGGER.info("upgradeToVersion_106: Backfill Work Chat 2.0 constructs from service", null);
            wipeMaxEventId(db);
        } catch (Throwable t) {
            LOGGER.error("Failed to set max message event id for upgrade to 7.1", t);
            ErrorReporter.report(t);
        }
    }

    // Database version = 107  - v7.2
    private void upgradeToVersion_107(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_107: Work Chat 2.0 M3", null);
            db.beginTransaction();
            // The outbound messages upgrader gets 107 before the reshare recipients table is
            // created for the same version.
            OutboundMessagesTableUpgrade.upgrade(db, VERSION_7_2);
            OutboundReshareRecipientsTableUpgrade.createTable(db, VERSION_7_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 108  - v7.4
    private void upgradeToVersion_108(SQLiteDatabase db) {
        // No table is changed here; the transaction wraps only a cache invalidation, so it commits
        // nothing of its own.
        try {
            LOGGER.info("upgradeToVersion_108: Added last photo updated", null);
            db.beginTransaction();
            // Fetches the default account from Global2 rather than using the constructor's
            // account; within this routine the local name hides the field.
            Account mAccount = Global2.defaultAccount();
            // The identities are read again, with their photo update times, on next use.
            mAccount.identities().invalidateCache();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 109  - v7.4.1
    private void upgradeToVersion_109(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_109: Repair Identities Table", null);
            db.beginTransaction();
            // The identities upgrader receives VERSION_7_4, which is 108, while this routine is
            // 109.
            IdentitiesTableUpgrade.upgrade(db, VERSION_7_4);
            // Unlike in routine 106, the reset here runs inside the transaction, so a failure
            // rolls back the identities change and makes upgrade throw.
            wipeMaxEventId(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 110  - v7.7
    private void upgradeToVersion_110(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_110: Notebook naming", null);
            db.beginTransaction();
            // Remote notebooks are upgraded before their duplicate table, both with 110, in one
            // transaction.
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_7);
            DuplicateRemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_7);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 111  - v7.8
    private void upgradeToVersion_111(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_111: Gnome", null);
            db.beginTransaction();
            NotesTableUpgrade.upgrade(db, VERSION_7_8);
            NotebooksTableUpgrade.upgrade(db, VERSION_7_8);
            // Note size recomputation is guarded on its own. Any failure is logged and reported,
            // and the transaction is still marked successful, so the notes and notebooks changes
            // are kept.
            try {
                MiscUpgrade.recomputeNoteSizesWithLocalValues(db, mAccount);
            } catch (Throwable t) {
                LOGGER.error("Consume failure of non-critical upgrade path", t);
                ErrorReporter.report(t);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 112  - v7.9
    private void upgradeToVersion_112(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_112: offline notebooks improvements", null);
            db.beginTransaction();
            // Both upgraders receive 112 and commit together or not at all.
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_9);
            NotebooksTableUpgrade.upgrade(db, VERSION_7_9);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 113  - v7.9.4
    private void upgradeToVersion_113(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_113: set meta data sync as default for linked/biz notes", null);
            db.beginTransaction();
            // The bind arguments turn the enum values into strings. Rows whose sync_mode holds the
            // NONE or NEVER value get the META value, and rows with any other mode keep theirs.
            db.execSQL("UPDATE linked_notebooks SET sync_mode=? WHERE sync_mode=? OR sync_mode=?",
                    new String[]{String.valueOf(SharePrivilege.META.getValue()),
                    String.valueOf(SharePrivilege.NONE.getValue()), String.valueOf(SharePrivilege.NEVER.getValue())});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 114  - v7.9.4.1
    private void upgradeToVersion_114(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_114: add is_business field to saved_searches table", null);
            db.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(db, VERSION_7_9_4_1);
            db.setTransactionSuccessful();
            // The saved searches sync is queued only after the upgrader returned and only for a
            // valid account. If the upgrader throws, this is skipped and the transaction rolls
            // back.
            if (mAccount.isValid()) {
                mAccount.getAccountInfo().addMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES);
            }
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 115  - v7.9.5
    private void upgradeToVersion_115(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_115: add data loss report table", null);
            db.beginTransaction();
            // Passes 115 to the data loss reports upgrader inside one transaction.
            DataLossReportsTableUpgrade.upgrade(db, VERSION_7_9_5);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 116  - v7.9.5.1
    private void upgradeToVersion_116(SQLiteDatabase db) {
        try {
            LOGGER.info("upgradeToVersion_116: add is_personal field to saved_searches table", null);
            db.beginTransaction();
            SavedSearchesTableUpgrade.upgrade(db, VERSION_7_9_5_1);
            db.setTransactionSuccessful();
            // Same order as routine 114: the saved searches sync is queued again after this second
            // column change.
            if (mAccount.isValid()) {
                mAccount.getAccountInfo().addMaintenanceTask(AccountInfo2.MaintenanceTask.SYNC_SAVED_SEARCHES);
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Required even though empty, because upgrade would throw on version 117 without a method of
     * this name.
     */
    private void upgradeToVersion_117(SQLiteDatabase db) {
        // Nothing to do.
    }

    // Database version = 118  - v7.9.7
    private void upgradeToVersion_118(SQLiteDatabase db) {
        // Logged before the transaction begins, so the line appears even if beginTransaction
        // fails.
        LOGGER.info("upgradeToVersion_118: Speed up and fix note queries and notebook queries", null);
        try {
            db.beginTransaction();
            // The string grouping lookup table is upgraded first, then notes, DaldaRo, notebooks
            // and remote notebooks, all with 118.
            StringGroupingLookupTableUpgrade.upgrade(db, VERSION_7_9_7);
            NotesTableUpgrade.upgrade(db, VERSION_7_9_7);
            DaldaRoTableUpgrade.upgrade(db, VERSION_7_9_7);
            NotebooksTableUpgrade.upgrade(db, VERSION_7_9_7);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_7_9_7);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 119  - v7.9.9
    private void upgradeToVersion_119(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_119: add shard id to notes table for unjoined, accessible notes", null);
        try {
            db.beginTransaction();
            // Only the notes table receives step 119 here.
            NotesTableUpgrade.upgrade(db, VERSION_7_9_9);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 120  - v7.9.9.1
    private void upgradeToVersion_120(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_120: remove cached public url notes so new logic will fill them in on next open",
                null);
        try {
            db.beginTransaction();
            // The notes upgrader receives 120 and applies its change in its own transaction.
            NotesTableUpgrade.upgrade(db, VERSION_7_9_9_1);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 121  - v7.13
    private void upgradeToVersion_121(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_121: Support upload of notes without holding on to draft lock", null);
        try {
            db.beginTransaction();
            // The upload state table is created before triggers are added to the notes and DaldaRo
            // tables, all in one transaction.
            UploadStateTableUpgrade.createTable(db, VERSION_7_13);
            NotesTableUpgrade.addTriggers(db, VERSION_7_13);
            DaldaRoTableUpgrade.addTriggers(db, VERSION_7_13);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 122  - v8.0
    private void upgradeToVersion_122(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_122: spaces alpha", null);
        try {
            db.beginTransaction();
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0);
            WorkspaceToNotebookTableUpgrade.upgrade(db, VERSION_8_0);
            DuplicateRemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            NotebooksTableUpgrade.upgrade(db, VERSION_8_0);
            SyncStateTableUpgrade.upgrade(db, VERSION_8_0);

            // Only for a valid account that has a business: its business notebooks get
            // remote_source 1, their duplicate rows are deleted, and the workspace migration runs,
            // all inside the schema transaction.
            if (mAccount.isValid() && mAccount.getAccountInfo().hasBusiness()) {
                ContentValues cv = new ContentValues();
                cv.put("remote_source", 1);
                // One argument array serves both statements below, with the business id bound as a
                // string.
                String[] businessIdArgs = new String[]{String.valueOf(mAccount.getAccountInfo().getBusinessId())};
                db.update("remote_notebooks", cv, "business_id=?", businessIdArgs);
                // Deletes duplicate rows whose notebook_guid belongs to any remote notebook of
                // this business, found by a subquery on the same id.
                db.delete("duplicate_remote_notebooks",
                        "notebook_guid in (select notebook_guid from remote_notebooks where business_id=?)", businessIdArgs);
                WorkspaceSyncer.Companion.migrateDatabase(mAccount, db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 123  - v8.0.1
    private void upgradeToVersion_123(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_123: spaces phase 2", null);
        try {
            db.beginTransaction();
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0_1);
            // This createTable call takes no version argument. setupBackfill then runs the
            // migration for business accounts inside the same transaction.
            WorkspaceMembershipTableUpgrade.createTable(db);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_8_0_1);
            setupBackfill(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 124  - v8.0.2
    private void upgradeToVersion_124(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_124: spaces notebook restrictions", null);
        try {
            db.beginTransaction();
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0_2);
            // The migration runs again after the workspaces change for 124.
            setupBackfill(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 125  - v8.0.3
    private void upgradeToVersion_125(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_125: create / edit spaces", null);
        try {
            db.beginTransaction();
            // Passes 125 to the workspaces upgrader; no account data is read.
            WorkspacesTableUpgrade.upgrade(db, VERSION_8_0_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 126  - v8.0.7
    private void upgradeToVersion_126(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_126: create / edit spaces", null);
        try {
            db.beginTransaction();
            // Passes 126 to the DaldaRo upgrader only.
            DaldaRoTableUpgrade.upgrade(db, VERSION_8_0_7);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 127  - v8.0.8
    private void upgradeToVersion_127(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_127: create / edit task table.", null);
        try {
            db.beginTransaction();
            // Passes 127 to the task table upgrader inside one transaction.
            TaskTableUpgrade.upgrade(db, VERSION_8_0_8);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 128 - v8.0.9
    private void upgradeToVersion_128(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_128: create / edit web socket table", null);
        try {
            db.beginTransaction();
            // Creates the table named websocket through the creator's shared INSTANCE, passing
            // 128.
            WebSocketTableCreator.INSTANCE.createTable(db, "websocket", VERSION_8_0_9);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Kept empty so the reflective lookup for version 129 succeeds.
     */
    private void upgradeToVersion_129(SQLiteDatabase db) {
    }

    // Database version = 130 - v10.3.5
    private void upgradeToVersion_130(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_129: edit notebook table & create cooperation space tables.", null);
        try {
            db.beginTransaction();
            // Passes 130 to the notebooks upgrader inside one transaction.
            NotebooksTableUpgrade.upgrade(db, VERSION_10_3_5);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Database version = 131 - v10.4.3
    // Add task note table(TaskNoteTable) to database
    private void upgradeToVersion_131(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_131: create / edit task note table", null);
        try {
            db.beginTransaction();
            // Passes 131 to the task note table upgrader.
            TaskNoteTableUpgrade.upgrade(db, VERSION_10_4_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Kept empty so the reflective lookup for version 132 succeeds.
     */
    private void upgradeToVersion_132(SQLiteDatabase db) {
    }

    /**
     * Commits an empty transaction; version 133 makes no schema change.
     */
    private void upgradeToVersion_133(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Notes and DaldaRo tables receive step 134 together, so neither change is kept without the
     * other.
     */
    private void upgradeToVersion_134(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            NotesTableUpgrade.upgrade(db, VERSION_10_6_2);
            DaldaRoTableUpgrade.upgrade(db, VERSION_10_6_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Commits an empty transaction; version 135 makes no schema change.
     */
    private void upgradeToVersion_135(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Task and task rule tables receive step 136 in one transaction.
     */
    private void upgradeToVersion_136(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            TaskTableUpgrade.upgrade(db, VERSION_10_6_4);
            TaskRuleTableUpgrade.upgrade(db, VERSION_10_6_4);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The last routine the loop reaches at the current version; it makes no change.
     */
    private void upgradeToVersion_137(SQLiteDatabase db) {
    }

    /**
     * v5.8.2
     */
    private void upgradeToVersion_85(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_85-5.8.2", null);
        // In routines 85 to 90, beginTransaction runs before the try; later routines call it
        // inside the try.
        db.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(db, VERSION_5_8_2);
            DaldaRoTableUpgrade.upgrade(db, VERSION_5_8_2);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.8.3
     */
    private void upgradeToVersion_86(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_86-5.8.3", null);
        // The flag is written before the transaction opens and through apply, so a rollback of the
        // table upgrades below does not clear it.
        AppPreferences.getAppPreferences(mContext).edit().putBoolean("BIZ_SYNC_UPGRADE_V_583", true).apply();

        db.beginTransaction();
        try {
            NotesTableUpgrade.upgrade(db, VERSION_5_8_3);
            DaldaRoTableUpgrade.upgrade(db, VERSION_5_8_3);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_8_3);

            SyncStateTableUpgrade.upgrade(db, VERSION_5_8_3);
            LinkedTagsTableUpgrade.upgrade(db, VERSION_5_8_3);

            // Stays 0 when the account is invalid or has no linked notebooks for its business id.
            int bizUsn = 0;
            if (mAccount.isValid()) {
                LOGGER.info("accountInfo not null, fetching business notebooks", null);
                Cursor cursor = null;
                try {
                    // Ordered by usn ascending, so the first row holds the smallest usn among this
                    // business's linked notebooks; usns 40, 12 and 57 give 12.
                    cursor = db.query("linked_notebooks", new String[]{"usn"}, "business_id=?", new String[]{String.valueOf(mAccount.getAccountInfo().getBusinessId())}, null, null, "usn");
                    if (cursor != null && cursor.moveToFirst()) {
                        bizUsn = cursor.getInt(0);
                        LOGGER.info("fetched business usn == " + bizUsn, null);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            ContentValues usnValues = new ContentValues();
            usnValues.put("business_usn", bizUsn);
            // No selection, so every usn_state row receives this business_usn.
            db.update("usn_state", usnValues, null, null);

            // User info and shared notebook tables are upgraded after the usn is stored, still
            // inside the same transaction.
            UserInfoTableUpgrade.upgrade(db, VERSION_5_8_3);
            SharedNotebookTableUpgrade.upgrade(db, VERSION_5_8_3);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.9.0 Beta 2
     */
    private void upgradeToVersion_87(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_87-5.9 Beta 2", null);
        db.beginTransaction();
        try {
            // IF NOT EXISTS lets each statement run on a database that already has the index
            // without failing.
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_notebook_guid ON notes (notebook_guid);");

            db.execSQL("CREATE INDEX IF NOT EXISTS notes_content_class ON notes (content_class);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_city ON notes (city);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_state ON notes (state);");
            db.execSQL("CREATE INDEX IF NOT EXISTS notes_country ON notes (country);");

            // The linked_notes indexes mirror the notes ones, except that the notebook column is
            // linked_notebook_guid.
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_linked_notebook_guid ON linked_notes (linked_notebook_guid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_content_class ON linked_notes (content_class);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_city ON linked_notes (city);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_state ON linked_notes (state);");
            db.execSQL("CREATE INDEX IF NOT EXISTS linked_notes_country ON linked_notes (country);");

            db.execSQL("CREATE INDEX IF NOT EXISTS linked_tags_table_linked_notebook_guid ON linked_tags_table (linked_notebook_guid);");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.9.0 Beta 3
     */
    private void upgradeToVersion_88(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_88-5.9 Beta 3 / 5.8.4 ", null);
        db.beginTransaction();
        try {
            // Notes and DaldaRo tables receive step 88 together.
            NotesTableUpgrade.upgrade(db, VERSION_5_9_BETA_3);
            DaldaRoTableUpgrade.upgrade(db, VERSION_5_9_BETA_3);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.9 Beta 4
     */
    private void upgradeToVersion_89(SQLiteDatabase db) {
        LOGGER.info("upgradeToVersion_88-5.9 Beta 4", null);
        db.beginTransaction();
        try {
            LOGGER.info("upgradeToVersion_88-5.9 Beta 3 upgrading notebooks", null);
            // Personal notebooks are upgraded before linked ones, both with 89.
            NotebooksTableUpgrade.upgrade(db, VERSION_5_9_BETA_4);
            LOGGER.info("upgradeToVersion_88-5.9 Beta 3 upgrading linked_notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_9_BETA_4);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.9 Beta 5
     */
    private void upgradeToVersion_90(SQLiteDatabase db) throws Exception {
        LOGGER.info("upgradeToVersion_90-5.9.0", null);
        db.beginTransaction();
        try {
            LOGGER.info("upgradeToVersion_90-5.9.0 upgrading user info", null);
            UserInfoTableUpgrade.upgrade(db, VERSION_5_9_BETA_5);
            LOGGER.info("upgradeToVersion_90-5.9.0 upgrading shared notebooks", null);
            SharedNotebookTableUpgrade.upgrade(db, VERSION_5_9_BETA_5);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The failure is logged and rethrown. The finally block then ends the transaction
            // without success, so the user info and shared notebook changes roll back.
            LOGGER.info("Upgrade to version " + VERSION_5_9_BETA_5 + " failed!!!!!!!!!!", null);
            LOGGER.info(e.toString(), null);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.9.0
     */
    private void upgradeToVersion_91(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_91 upgrading linked notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_9_0);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Logged with the exception, then rethrown so that upgrade wraps it and stops the
            // loop.
            LOGGER.error("failed upgrading to v91", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v5.9.0.1
     */
    private void upgradeToVersion_92(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_92 upgrading linked notebooks", null);
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_5_9_0_1);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v92", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.0 Beta 1
     */
    private void upgradeToVersion_93(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_93 upgrading search history", null);
            // Search history and search definitions tables receive step 93 in one transaction.
            SearchHistoryTableUpgrade.upgrade(db, VERSION_6_0_BETA_1);
            SearchDefinitionsTableUpgrade.upgrade(db, VERSION_6_0_BETA_1);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("Failed upgrading to v93", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.0 Beta 2
     */
    private void upgradeToVersion_94(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_94 upgrading linked notebooks", null);
            // Passes 94 to the remote notebooks upgrader; a failure rolls back and is rethrown.
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_6_0_BETA_2);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v94", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.0 Beta 3
     */
    private void upgradeToVersion_95(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_95 upgrading linked notebooks", null);
            // Passes 95 to the remote notebooks upgrader.
            RemoteNotebooksTableUpgrade.upgrade(db, VERSION_6_0_BETA_3);
            db.setTransactionSuccessful();
            // Only a log line; nothing is scheduled here.
            LOGGER.info("upgradeToVersion_95:SYNC_BUSINESS_NOTEBOOKS", null);
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v95", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.0.1
     */
    private void upgradeToVersion_96(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_96 upgrading notebooks", null);
            // Passes 96 to the notebooks upgrader; a failure rolls back and is rethrown.
            NotebooksTableUpgrade.upgrade(db, VERSION_6_0_1);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v96", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.1
     */
    private void upgradeToVersion_97(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_97 creating messaging tables", null);
            // New messaging tables are created first; sync state, notes and DaldaRo tables are
            // upgraded after them, all in one transaction.
            IdentitiesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            MessageAttachmentsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            MessagesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            MessageThreadParticipantsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            MessageThreadsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            OutboundMessageThreadsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            OutboundMessagesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            OutboundMessageAttachmentsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            OutboundThreadContactsTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            UserProfileTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            SharedNotesTableUpgrade.createTable(db, VERSION_6_1_BETA_1);
            SyncStateTableUpgrade.upgrade(db, VERSION_6_1_BETA_1);
            NotesTableUpgrade.upgrade(db, VERSION_6_1_BETA_1);
            DaldaRoTableUpgrade.upgrade(db, VERSION_6_1_BETA_1);
            // Flag note restrictions to be filled in
            AppPreferences.getAppPreferences(mContext).edit().putBoolean("UPGRADE_6_1_FILL_NOTE_RESTRICTIONS", true).apply();
            // The preference above is saved through apply, outside the SQLite transaction, so a
            // rollback does not undo it.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v97", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.1 beta 1-1 fixes
     */
    private void upgradeToVersion_98(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_98 updating outbound messaging tables for failures", null);
            // Outbound threads, outbound messages and outbound thread contacts receive step 98
            // together.
            OutboundMessageThreadsTableUpgrade.upgrade(db, VERSION_6_1_BETA_1_1);
            OutboundMessagesTableUpgrade.upgrade(db, VERSION_6_1_BETA_1_1);
            OutboundThreadContactsTableUpgrade.upgrade(db, VERSION_6_1_BETA_1_1);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v98", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * v6.1.0.1
     */
    private void upgradeToVersion_99(SQLiteDatabase db) throws Exception {
        try {
            db.beginTransaction();
            LOGGER.info("upgradeToVersion_99 updating outbound messaging tables for failures", null);
            // Only the messages table receives step 99.
            MessagesTableUpgrade.upgrade(db, VERSION_6_1_0_1);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LOGGER.error("failed upgrading to v99", e);
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Synchronized, so two threads sharing one helper run their loops one after the other. The
     * loop includes oldVersion itself: passing 120 runs routines 120 through 137, 18 in all. An
     * oldVersion above 137 runs nothing. A routine that throws, or a missing routine, stops the
     * loop, and this method does not undo routines that already ran.
     */
    public synchronized void upgrade(SQLiteDatabase db, int oldVersion) {
        // Built once and reused for every lookup and call; each routine must take exactly one
        // SQLiteDatabase parameter to match.
        Class<?>[] paramTypes = new Class<?>[]{SQLiteDatabase.class};
        Object[] params = new Object[]{db};

        // Runs each upgrade routine by name, from oldVersion up to the current version.
        for (int i = oldVersion; i <= CURRENT_DATABASE_VERSION; i++) {
            LOGGER.info("upgrading to version:" + i, null);

            // getDeclaredMethod searches only this class and finds private methods; calling them
            // from inside the same class passes Java's access check.
            Class<EvernoteDatabaseUpgradeHelper> classile = EvernoteDatabaseUpgradeHelper.class;
            try {
                Method method = classile.getDeclaredMethod(UPGRADE_ROUTINE_PREFIX + i, paramTypes);
                method.invoke(this, params);
            } catch (Exception e) {
                // Reflection wraps a routine's own exception in InvocationTargetException, which
                // becomes the cause here; a missing routine arrives as NoSuchMethodException in
                // the same way.
                throw new RuntimeException(e);
            }

            // Logged only after the routine returns, so an upgrading line without a matching
            // upgraded line marks the step that failed.
            LOGGER.info("upgraded to version:" + i, null);
        }
    }

}
