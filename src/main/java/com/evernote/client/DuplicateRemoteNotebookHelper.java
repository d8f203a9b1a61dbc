/*
 * Keeps the duplicate_remote_notebooks table in step with the one remote_notebooks row that stands
 * for a notebook reached through several linked notebooks. Duplicates are keyed by their linked
 * notebook guid and grouped by notebook_guid. handleLinkedNotebookUpdate stores incoming linked
 * notebooks as duplicates, then updateLinkedNotebookFromDuplicates folds them into the main row.
 * Name and usns come from the master record (highest notebook_usn, then usn); share key,
 * permissions and source come from the record with the fewest permission bits.
 * expungeRevokedLinkedNotebooks deletes revoked duplicates, then refolds or collapses what is
 * left, and reassignLinkedResources moves child rows between linked notebook guids. Multi-step
 * writes run in one SQLite transaction, which commits only when setTransactionSuccessful is
 * reached.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import logging.Logger2;
import remote.RemoteNotebook;
import app.account.LinkedNotebook;
import app.search.NoteStoreClient;
import query.Converter;
import com.evernote.provider.DataQueries;
import query.QueryResult;
import app.sharing.model.LinkedNotebookType;
import app.sync.ManageRevokeResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members, so every method works purely on the database handles and values
 * passed in.
 */
public class DuplicateRemoteNotebookHelper {

    protected static final Logger2 log = Logger2.getLogger(DuplicateRemoteNotebookHelper.class);

    /**
     * One duplicate_remote_notebooks row in memory; each of the nine fields maps onto the table
     * column with the matching snake_case name.
     */
    private static class DuplicateNotebookRecord {
        /**
         * Adapter for QueryResult.convertAll that builds one record per cursor row; the cursor
         * must carry every column the constructor reads.
         */
        static Converter<DuplicateNotebookRecord> converter = new Converter<DuplicateNotebookRecord>() {
            @Nullable
            @Override
            public DuplicateNotebookRecord convert(@NonNull Cursor cursor) {
                return new DuplicateNotebookRecord(cursor);
            }
        };

        String guid;
        String shareName;
        String shareKey;
        String stack;
        String notebookGuid;
        int permissions;
        int usn;
        int remoteSource;
        int notebookUsn;

        /**
         * Empty record for callers that fill in only some fields, as
         * updateLinkedNotebookFromDuplicates does with permissions, share key and source.
         */
        DuplicateNotebookRecord() {
        }

        /**
         * Includes guid, so writing these values to another row also rewrites that row's guid;
         * expungeRevokedLinkedNotebooks uses this when a lone duplicate takes over the
         * remote_notebooks row.
         */
        ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put("guid", guid);
            values.put("share_name", shareName);
            values.put("share_key", shareKey);
            values.put("stack", stack);
            values.put("notebook_guid", notebookGuid);
            values.put("permissions", permissions);
            values.put("usn", usn);
            values.put("remote_source", remoteSource);
            values.put("notebook_usn", notebookUsn);
            return values;
        }

        /**
         * Reads columns by name, so the query must have selected all nine (the callers run
         * unprojected queries on the table), but column order does not matter.
         */
        DuplicateNotebookRecord(Cursor cursor) {
            guid = cursor.getString(cursor.getColumnIndex("guid"));

            shareName = cursor.getString(cursor.getColumnIndex("share_name"));

            shareKey = cursor.getString(cursor.getColumnIndex("share_key"));

            stack = cursor.getString(cursor.getColumnIndex("stack"));

            notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"));

            permissions = cursor.getInt(cursor.getColumnIndex("permissions"));

            usn = cursor.getInt(cursor.getColumnIndex("usn"));

            remoteSource = cursor.getInt(cursor.getColumnIndex("remote_source"));

            notebookUsn = cursor.getInt(cursor.getColumnIndex("notebook_usn"));
        }
    }

    /**
     * Counts rows whose guid is the given linked notebook guid. An empty result becomes -1 and
     * then an IOException instead of being read as zero; a count of one or more yields true.
     */
    private static boolean hasDuplicateRecords(SQLiteDatabase db, String dlnbGuid) throws Exception {
        Converter<Integer> countConverter = Converter.INTEGER;
        DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
        q = q.select("count(*)");
        q = q.where("guid", dlnbGuid);
        final Cursor cursor = q.runQuery(db);
        int count = QueryResult.of(cursor).convert(countConverter).orElse(-1);
        if (count == -1) {
            throw new IOException("Something went wrong fetching the DLNB count for " + dlnbGuid);
        }
        return count > 0;
    }

    /**
     * Folds every duplicate of one notebook into that notebook's remote_notebooks row and returns
     * the row's guid. Name, stack, usn and notebook_usn come from the master record; share key,
     * permissions and remote source come from the scan below. A passed ContentValues is filled in
     * place, so the caller's object ends up holding these values and the rewritten guid.
     */
    private static String updateLinkedNotebookFromDuplicates(
            @NonNull Account account,
            SQLiteDatabase db,
            String notebookGuid,
            @Nullable ContentValues updateValues) throws Exception {
        if (updateValues == null) {
            updateValues = new ContentValues();
        }
        // Highest notebook_usn wins, then highest usn; see getMasterDuplicate.
        final DuplicateNotebookRecord master = getMasterDuplicate(db, notebookGuid);
        DuplicateNotebookRecord toUse = null;
        log.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records", null);

        updateValues.put("share_name", master.shareName);
        updateValues.put("stack", master.stack);
        updateValues.put("usn", master.usn);
        updateValues.put("notebook_usn", master.notebookUsn);

        // -1 marks that no row has been seen yet, so the first row is always taken.
        int highestPermissions = -1;
        Cursor c = null;
        try {
            DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
            q = q.select("permissions", "share_key", "remote_source");
            q = q.where("notebook_guid", notebookGuid);
            // Ascending usn means a tie in the bit count keeps the lowest-usn row, because later
            // rows replace the pick only when strictly lower.
            q = q.orderBy("usn ASC");
            c = q.runQuery(db);
            if (c != null && c.moveToFirst()) {
                do {
                    int permissions = c.getInt(0);
                    // A row replaces the pick only when its permissions value has fewer set bits.
                    // Example: rows 0b0110 (2 bits), 0b0001 (1 bit), 0b0100 (1 bit) in usn order:
                    // the second replaces the first, the third ties and is ignored, so 0b0001 is
                    // used.
                    if (highestPermissions == -1 || Integer.bitCount(permissions) - Integer.bitCount(highestPermissions) < 0) {
                        highestPermissions = permissions;
                        toUse = new DuplicateNotebookRecord();
                        toUse.permissions = permissions;
                        toUse.shareKey = c.getString(1);
                        toUse.remoteSource = c.getInt(2);
                    }
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // With no duplicate rows, share key, permissions and source stay as the caller supplied
        // them.
        if (toUse != null) {
            updateValues.put("share_key", toUse.shareKey);
            updateValues.put("permissions", toUse.permissions);
            updateValues.put("remote_source", toUse.remoteSource);
        }
        // Lets take all the master record values and update the LinkedNotebook
        // in the "remote_notebooks" table with these values. To update, we need the LNB guid
        String linkedNbGuid = account.getNotebookUtil().getLinkedNotebookGuid(notebookGuid);
        // Putting guid back makes the update write the linked notebook guid rather than any guid
        // the caller's values carried.
        updateValues.put("guid", linkedNbGuid);
        db.update("remote_notebooks", updateValues, "guid=?", new String[]{linkedNbGuid});
        return linkedNbGuid;
    }

    /**
     * Repairs duplicate records whose share key or share name is empty by refetching the account's
     * linked notebooks from the service, then refolds each affected notebook. Requires a logged-in
     * account; all writes share one transaction, so an exception from the service call or a query
     * rolls back every change.
     */
    public static void fillMissingDataHotFix(Account account, EvernoteSession session, SyncConnection syncConnection) throws Exception {
        log.debug("Running fillMissingDataHotFix", null);
        if (!Global2.accountManager().isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            final DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
            Cursor cursor = q.runQuery(db);
            // No projection, so every column is read, as the DuplicateNotebookRecord cursor
            // constructor needs.
            List<DuplicateNotebookRecord> records = QueryResult.of(cursor).convertAll(DuplicateNotebookRecord.converter);
            Set<String> dlnbGuidsWithMissingData = new HashSet();
            // One notebook guid is added per broken record, so a notebook with two broken
            // duplicates is refolded twice.
            ArrayList<String> lnbsToReeval = new ArrayList();
            for (DuplicateNotebookRecord record : records) {
                if (TextUtils.isEmpty(record.shareKey) || TextUtils.isEmpty(record.shareName)) {
                    dlnbGuidsWithMissingData.add(record.guid);
                    lnbsToReeval.add(record.notebookGuid);
                }
            }
            // Marking success before returning lets the finally block end the transaction as a
            // commit rather than a rollback, even though nothing was written.
            if (dlnbGuidsWithMissingData.isEmpty()) {
                db.setTransactionSuccessful();
                log.debug("Phew, nothing to do.", null);
                return;
            }
            // One ContentValues is reused; clear() keeps fields from one notebook out of the next
            // update.
            ContentValues values = new ContentValues();
            // Only linked notebooks the service returns get repaired; a broken record whose guid
            // is not in the list keeps its empty fields, but its notebook is still refolded below.
            for (LinkedNotebook sharedNB : ((NoteStoreClient) syncConnection.getClient()).listLinkedNotebooks(session.getAuthenticationToken())) {
                if (dlnbGuidsWithMissingData.contains(sharedNB.getGuid())) {
                    log.debug("Adding missing data for " + sharedNB.getGuid(), null);
                    values.clear();
                    values.put("share_name", sharedNB.getShareName());
                    // The share_key column is filled from the shared notebook global id.
                    values.put("share_key", sharedNB.getSharedNotebookGlobalId());
                    values.put("stack", sharedNB.getStack());
                    db.update("duplicate_remote_notebooks", values, "guid=?", new String[]{sharedNB.getGuid()});
                }
            }
            // Runs after all repairs so each fold reads the refreshed share names and keys.
            Iterator<String> lnbIterator = lnbsToReeval.iterator();
            while (lnbIterator.hasNext()) {
                String lnbGuid = lnbIterator.next();
                log.debug("Re-evaluating master record " + lnbGuid, null);
                updateLinkedNotebookFromDuplicates(account, db, lnbGuid, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Loads all duplicates of one notebook keyed by their own guid; a later row with the same guid
     * would replace an earlier one in the map. Returns an empty map, not null, when there are
     * none, and requires a logged-in account.
     */
    private static Map<String, DuplicateNotebookRecord> getDuplicatesByNotebookGuid(SQLiteDatabase db, String nbGuid) throws Exception {
        if (!Global2.accountManager().isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }
        Map<String, DuplicateNotebookRecord> records = new HashMap();
        Cursor c = null;
        try {
            DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
            q = q.where("notebook_guid", nbGuid);
            c = q.runQuery(db);
            if (c != null && c.moveToFirst()) {
                do {
                    DuplicateNotebookRecord r = new DuplicateNotebookRecord(c);
                    records.put(r.guid, r);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return records;
    }

    /**
     * Picks the master duplicate: highest notebook_usn, ties broken by highest usn. Example: rows
     * (notebook_usn 5, usn 9) and (notebook_usn 6, usn 3) give the second row. Returns null when
     * the notebook has no duplicates, which handleLinkedNotebookUpdate branches on.
     */
    private static DuplicateNotebookRecord getMasterDuplicate(SQLiteDatabase db, String nbGuid) throws Exception {
        if (!Global2.accountManager().isLoggedIn()) {
            throw new IllegalStateException("Not logged in");
        }
        Cursor c = null;
        try {
            DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
            q = q.where("notebook_guid", nbGuid);
            q = q.orderBy("notebook_usn DESC, usn DESC");
            c = q.runQuery(db);
            if (c != null && c.moveToFirst()) {
                DuplicateNotebookRecord masterRecord = new DuplicateNotebookRecord(c);
                return masterRecord;
            }
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Renames and restacks one duplicate record, but only when a row for that guid exists. A null
     * account is ignored, and any exception, including the IOException from hasDuplicateRecords,
     * is logged and swallowed, so callers never see a failure.
     */
    public static void updateDuplicateShareInfo(Account account, String dlnbGuid, String updatedShareName, String updatedStack) {
        if (account == null) {
            return;
        }
        try {
            SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
            if (hasDuplicateRecords(db, dlnbGuid)) {
                ContentValues values = new ContentValues();
                values.put("share_name", updatedShareName);
                values.put("stack", updatedStack);
                db.update("duplicate_remote_notebooks", values, "guid=?", new String[]{dlnbGuid});
            }
        } catch (Exception e) {
            log.error(e, null);
        }
    }

    /**
     * Removes the duplicate records of revoked linked notebooks and repairs the notebooks they
     * pointed at. Returns the linked notebook guids whose data can be wiped entirely, plus the
     * guids of non-linked remote notebooks sharing a notebook with a revoked one. All database
     * work is one transaction; an exception rolls it back and returns no result.
     */
    public static ManageRevokeResult expungeRevokedLinkedNotebooks(
            Account account,
            List<String> revokedLinkedNbGuids) throws Exception {
        // Null and empty lists both give an empty result without opening the database.
        if (revokedLinkedNbGuids == null || revokedLinkedNbGuids.isEmpty()) {
            // no-op
            return new ManageRevokeResult(
                    Collections.emptyList(),
                    Collections.emptyList());

        }
        ArrayList<String> linkedNotebookGuidsToWipe = new ArrayList();
        List<String> notebookGuidsOfRevokedLinkedNotebooks = new ArrayList();
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();

        try { // begin try/finally
            // Be super careful with that LNB guid. If its going to be used in a query guarded against SQL injection,
            // that is fine, but if its going to be injected unguarded, guard!
            Map<String, String> lnbGuidToNbGuid = new HashMap();
            for (String linkedNbGuid : revokedLinkedNbGuids) {
                // First tries the notebook guid recorded for the linked notebook itself, then
                // falls back to the duplicate table, which holds it for linked notebooks stored
                // only as duplicates.
                String nbGuid = account.getNotebookUtil().getLinkedGuid(linkedNbGuid);
                if (TextUtils.isEmpty(nbGuid)) {
                    DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
                    q = q.select("notebook_guid");
                    q = q.where("guid", linkedNbGuid);
                    final Cursor cursor = q.runQuery(db);
                    nbGuid = QueryResult.of(cursor).first(Converter.STRING).orNull();
                }
                // Without a notebook guid, the linked notebook is wiped only when it has no notes;
                // otherwise an error is logged. Either way it skips the notebook steps below,
                // though the bulk delete still removes any duplicate row it has.
                if (TextUtils.isEmpty(nbGuid)) {
                    log.debug("No notebook guid found for linkednotebook " + linkedNbGuid + ". ", null);
                    /*
                    If there were no notes in that notebook, then we need to wipe it, notebook and all
                     */
                    if (account.getNotebookUtil().countNotesInNotebook(linkedNbGuid, true, false) > 0) {
                        log.error("Should not happen. No notebook guid was found but there were notes for this linked notebook = " + linkedNbGuid, null);
                    } else {
                        log.debug("No notes have been synced, so the linked notebook is safe to delete = " + linkedNbGuid, null);
                        linkedNotebookGuidsToWipe.add(linkedNbGuid);
                    }
                } else {
                    // Only resolved linked notebooks enter this map, and every later per-notebook
                    // step reads from it.
                    lnbGuidToNbGuid.put(linkedNbGuid, nbGuid);
                }
            }

            log.debug("Find all remote notebooks that are NOT for LinkedNotebooks.", null);
            // The HashSet makes a notebook shared by several revoked linked notebooks get queried
            // once.
            for (String nbGuid : new HashSet<String>(lnbGuidToNbGuid.values())) {
                // Keeps only duplicates whose remote source is not the linked-notebook type and
                // collects their guids; blockingGet waits for the stream on this thread while the
                // transaction is open.
                notebookGuidsOfRevokedLinkedNotebooks.addAll((List<String>) account.getNotebookUtil().getDuplicateRemoteNotebooks(nbGuid)
                        .filter(
                                new Predicate() {
                                    @Override
                                    public boolean test(Object rn) throws Exception {
                                        return ((RemoteNotebook) rn).getRemoteSource().intValue() != LinkedNotebookType.LINKED_NOTEBOOK.getValue();
                                    }
                                })
                        .map(new Function() {
                            @Override
                            public Object apply(Object rn) throws Exception {
                                return ((RemoteNotebook) rn).getGuid();
                            }
                        })
                        .toList()
                        .blockingGet());
            }
            // Used only for the log line below.
            String linkedNbGuids = TextUtils.join("\",\"", revokedLinkedNbGuids);
            log.debug("Managing revokes of " + linkedNbGuids, null);

            // one bound argument per revoked guid
            StringBuilder placeholders = new StringBuilder();
            // Example: three guids build "?,?,?", giving guid IN (?,?,?) with the guids bound in
            // list order.
            for (int index = 0; index < revokedLinkedNbGuids.size(); index++) {
                placeholders.append(index == 0 ? "?" : ",?");
            }
            String paramStr = " IN (" + placeholders + ")";
            // Runs before the remaining duplicates are read, so the lookups below see only
            // non-revoked duplicates.
            int affectedRows = db.delete("duplicate_remote_notebooks", "guid" + paramStr,
                    revokedLinkedNbGuids.toArray(new String[0]));
            log.debug("Removed " + affectedRows + " DLNBs", null);

            // Maps a notebook guid to its surviving duplicates; a notebook with none never enters
            // this map.
            Map<String, Map<String, DuplicateNotebookRecord>> nbGuidsToDlnbs = new HashMap();
            for (String linkedNbGuid : revokedLinkedNbGuids) {
                String nbGuid = lnbGuidToNbGuid.get(linkedNbGuid);
                if (TextUtils.isEmpty(nbGuid)) {
                    log.error("No notebook guid found for linkednotebook " + linkedNbGuid, null);
                    continue;
                }

                // A notebook with survivors is loaded once. One with none is not stored, so each
                // further revoked linked notebook for it is queried again and also lands on the
                // wipe list.
                if (!nbGuidsToDlnbs.containsKey(nbGuid)) {
                    Map<String, DuplicateNotebookRecord> dlnbMap =
                            getDuplicatesByNotebookGuid(
                                    db,
                                    nbGuid);
                    if (dlnbMap.isEmpty()) {
                        log.debug("No DLNBs found for NB " + nbGuid +
                                ". This means all LinkedNotebooks pointing to this Notebook have been revoked. " +
                                "Let's add this to the \"wipe list\"", null);
                        linkedNotebookGuidsToWipe.add(linkedNbGuid);
                    } else {
                        log.debug("DLNBs remaining for " + nbGuid, null);
                        nbGuidsToDlnbs.put(nbGuid, dlnbMap);
                    }
                }
            }
            // Each notebook with survivors is reloaded, then collapsed if one duplicate is left or
            // refolded if several are.
            for (String nbGuid : nbGuidsToDlnbs.keySet()) {
                log.debug("There are still LinkedNotebooks remaining for this Notebook " + nbGuid +
                        ". Let's update our client DB accordingly...", null);
                Map<String, DuplicateNotebookRecord> remainingDlnbs =
                        getDuplicatesByNotebookGuid(
                                db,
                                nbGuid);
                // With one survivor, the duplicate table is dropped for this notebook. The
                // survivor's full row, guid included, overwrites the remote_notebooks row found
                // for lnbGuid. Child rows move from lnbGuid to the survivor's guid, and the
                // survivor's duplicate row is deleted.
                if (remainingDlnbs.size() == 1) {
                    log.debug("only one DLNB remaining, let's remove it and move over all data to the master linked_notebook record", null);
                    String lnbGuid = account.getNotebookUtil().getLinkedNotebookGuid(nbGuid);
                    DuplicateNotebookRecord lastDlnb = remainingDlnbs.values().iterator().next();
                    db.update("remote_notebooks", lastDlnb.toContentValues(), "guid=?", new String[]{lnbGuid});
                    reassignLinkedResources(db, lnbGuid, lastDlnb.guid);
                    db.delete("duplicate_remote_notebooks", "guid=?", new String[]{lastDlnb.guid});
                } else if (remainingDlnbs.size() > 1) {
                    log.debug("More than one DLNB left. Consolidate values into master record", null);
                    // search through all the remaining DLNBs
                    // set permissions to highest
                    Iterator<DuplicateNotebookRecord> it = remainingDlnbs.values().iterator();
                    DuplicateNotebookRecord master = it.next();
                    DuplicateNotebookRecord toUse = master;
                    while (it.hasNext()) {
                        DuplicateNotebookRecord dlnb = it.next();
                        // Master is the highest usn, with ties keeping the earlier record in
                        // iteration; unlike getMasterDuplicate, notebook_usn plays no part.
                        if (dlnb.usn > master.usn) {
                            master = dlnb;
                        }
                        // Same fewest-set-bits rule as updateLinkedNotebookFromDuplicates, with
                        // ties keeping the earlier record.
                        if (Integer.bitCount(dlnb.permissions) - Integer.bitCount(toUse.permissions) < 0) {
                            toUse = dlnb;
                        }
                    }

                    // notebook_usn is not written, so the main row keeps its current value.
                    ContentValues values = new ContentValues();
                    values.put("share_name", master.shareName);
                    values.put("stack", master.stack);
                    values.put("usn", master.usn);
                    values.put("share_key", toUse.shareKey);
                    values.put("permissions", toUse.permissions);
                    values.put("remote_source", toUse.remoteSource);
                    String linkedNbGuid = account.getNotebookUtil().getLinkedNotebookGuid(nbGuid);
                    db.update("remote_notebooks", values, "guid=?", new String[]{linkedNbGuid});
                } else {
                    log.error("coding error, remainingDlnbs.size() should not be 0", null);
                }
            }
            // Commits the deletes and row rewrites together; the returned lists are left for the
            // caller to act on.
            db.setTransactionSuccessful();
            return new ManageRevokeResult(
                    linkedNotebookGuidsToWipe,
                    notebookGuidsOfRevokedLinkedNotebooks);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores an incoming linked notebook as a duplicate when another linked notebook already
     * represents the same notebook, then refolds the main row. Returns false when the caller
     * should write the values itself: missing account or keys, empty notebook guid, no existing
     * row, or an update of the sole linked notebook. Returns true when everything is already
     * written; values is modified in place by the fold.
     */
    public static boolean handleLinkedNotebookUpdate(
            Account account,
            ContentValues values,
            RemoteNotebook updatedLinkedNb) throws Exception {
        // notebook_guid, guid, usn and notebook_usn must all be present, or the caller handles the
        // write.
        if (account == null || !values.containsKey("notebook_guid") || !values.containsKey("guid") || !values.containsKey("usn") || !values.containsKey("notebook_usn")) {
            return false;
        }

        String nbGuid = values.getAsString("notebook_guid");
        String lnbGuid = values.getAsString("guid");
        int lnbUsn = values.getAsInteger("usn");

        if (TextUtils.isEmpty(nbGuid)) {
            return false;
        }

        // guid of the linked notebook already stored for this notebook, read through the content
        // provider; with several rows only the first is used.
        String existingLnbGuid = null;
        // first fetch existing LNB record
        if (!TextUtils.isEmpty(nbGuid)) {
            Cursor c = null;
            try {
                c = account.getProvider().query(
                        ProviderUris.LinkedNotebookUris.linkedNotebooksUri,
                        new String[] { "guid" },
                        "notebook_guid=?",
                        new String[] { nbGuid },
                        null );
                if (c != null && c.moveToFirst()) {
                    existingLnbGuid = c.getString(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        if (TextUtils.isEmpty(existingLnbGuid)) {
            // return false if there aren't any yet
            log.debug("No LinkedNotebook record in the client DB. No need to do anything. Caller will insert.", null);
            return false;
        }

        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Null means no duplicates yet, so only one linked notebook is stored for this
            // notebook.
            DuplicateNotebookRecord master = getMasterDuplicate(db, nbGuid);

            if (master == null) {
                log.debug("No duplicate LinkedNotebook records found on client DB", null);

                // Same guid means the incoming values update the only linked notebook, so no
                // duplicate row is needed; success is marked only so the transaction ends cleanly.
                if (existingLnbGuid.equals(lnbGuid)) {
                    // If they're the same LNB guid, then we're just updating users
                    log.debug("current LinkedNotebook is the only LinkedNotebook, and this is an update. Caller will update.", null);
                    db.setTransactionSuccessful();
                    return false;
                }

                /*
                    Brand new LinkedNotebook, so we have to make a DLNB record for the LinkedNotebook
                    that's already in the DB.
                 */
                log.debug("new LinkedNotebook encountered, and this is the first duplicate. Create a DLNB record for the LinkedNotebook we already have.", null);
                Cursor c = null;
                try {
                    // Copied column for column so the already stored linked notebook becomes the
                    // first duplicate alongside the incoming one.
                    String[] cols = {
                            "guid",
                            "usn",
                            "share_name",
                            "share_key",
                            "stack",
                            "notebook_guid",
                            "permissions",
                            "remote_source",
                            "notebook_usn" };
                    DataQueries.SqlQuery q = DataQueries.table("remote_notebooks");
                    q = q.select(cols);
                    q = q.where("notebook_guid", nbGuid);
                    c = q.runQuery(db);
                    // Only the first remote_notebooks row for the notebook is copied.
                    if (c != null && c.moveToFirst()) {
                        ContentValues copyValues = new ContentValues();
                        copyValues.put("guid", c.getString(0));
                        copyValues.put("usn", c.getLong(1));
                        copyValues.put("share_name", c.getString(2));
                        copyValues.put("share_key", c.getString(3));
                        copyValues.put("stack", c.getString(4));
                        copyValues.put("notebook_guid", c.getString(5));
                        copyValues.put("permissions", c.getInt(6));
                        copyValues.put("remote_source", c.getInt(7));
                        copyValues.put("notebook_usn", c.getInt(8));

                        // insert returns -1 on failure rather than throwing; the outcome is only
                        // logged and the method continues either way.
                        long id = db.insert("duplicate_remote_notebooks", null, copyValues);
                        if (id != -1) {
                            log.debug("insert of copied DLNB record SUCCESS! guid=" + copyValues.get("guid"), null);
                        } else {
                            log.debug("insert of copied DLNB record failed! guid=" + copyValues.get("guid"), null);
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            // Builds the incoming duplicate row; the three share fields are copied only when
            // supplied, so they can be filled from updatedLinkedNb below.
            ContentValues dlnb = new ContentValues();
            dlnb.put("guid", lnbGuid);
            if (values.containsKey("share_name")) {
                dlnb.put("share_name", values.getAsString("share_name"));
            }
            if (values.containsKey("share_key")) {
                dlnb.put("share_key", values.getAsString("share_key"));
            }
            if (values.containsKey("stack")) {
                dlnb.put("stack", values.getAsString("stack"));
            }
            dlnb.put("notebook_guid", values.getAsString("notebook_guid"));
            // Written even when absent, in which case getAsInteger yields null and a null is
            // stored.
            dlnb.put("permissions", values.getAsInteger("permissions"));
            dlnb.put("usn", lnbUsn);
            dlnb.put("notebook_usn", values.getAsInteger("notebook_usn"));
            Integer remoteSource = values.getAsInteger("remote_source");
            if (remoteSource != null) {
                dlnb.put("remote_source", remoteSource);
            }

            // An existing duplicate for this guid is updated; otherwise a new one is inserted.
            if (hasDuplicateRecords(db, lnbGuid)) {
                DataQueries.SqlQuery q = DataQueries.table("duplicate_remote_notebooks");
                q = q.select("usn");
                q = q.where("guid", lnbGuid);
                final Cursor cursor = q.runQuery(db);
                // -1 when no usn is read, which makes any incoming usn of zero or more count as
                // newer.
                int existingUsn = QueryResult.of(cursor).convert(Converter.INTEGER).orElse(-1);
                // Example: stored usn 7, incoming 9: the share fields come from updatedLinkedNb.
                if (existingUsn < lnbUsn) {
                    /*
                        The incoming record is a newer revision, so use the updated linked notebook's share data
                     */
                    dlnb.put("share_key", updatedLinkedNb.getSharedNotebookGlobalId());
                    dlnb.put("share_name", updatedLinkedNb.getShareName());
                    dlnb.put("stack", updatedLinkedNb.getStack());
                }

                // The usn<=? guard stops an older revision from overwriting a newer stored one.
                // Example: stored usn 12, incoming 10: no row matches and 0 is logged, yet the
                // fold below still runs.
                int updated = db.update("duplicate_remote_notebooks", dlnb, "guid=? AND usn<=?", new String[] { lnbGuid, String.valueOf(lnbUsn) });
                log.debug("DLNB record exists for " + lnbGuid + ". Updated " + updated + " DLNB record.", null);
            } else {
                log.debug("New LinkedNotebook encountered: " + lnbGuid + " -- Create a new DLNB record.", null);
                // If either share_key or share_name is missing, all three share fields come from
                // updatedLinkedNb, replacing any that were supplied.
                if (!dlnb.containsKey("share_key") || !dlnb.containsKey("share_name")) {
                    dlnb.put("share_key", updatedLinkedNb.getSharedNotebookGlobalId());
                    dlnb.put("share_name", updatedLinkedNb.getShareName());
                    dlnb.put("stack", updatedLinkedNb.getStack());
                }
                // The incoming guid may already have its own remote_notebooks row. When no linked
                // guid is found for it, its child rows move to the existing linked notebook and
                // the row is dropped, leaving the inserted duplicate as its only record.
                if (account.getNotebookUtil().hasRemoteNotebook(lnbGuid)) {
                    // Move the linked data over to the existing LinkedNotebook and drop this one's record
                    if (TextUtils.isEmpty(account.getNotebookUtil().getLinkedGuid(lnbGuid)) &&
                            !TextUtils.isEmpty(existingLnbGuid)) {
                        int numDaldaRo = QueryResult.of(
                                DataQueries.table("linked_notes")
                                        .select("count(*)")
                                        .where("linked_notebook_guid", lnbGuid)
                                        .runQuery(db)).convert(Converter.INTEGER).orElse(-1);
                        // reassignLinkedResources also moves the linked notes, so this one count
                        // decides whether any of the seven tables are touched.
                        if (numDaldaRo > 0) {
                            reassignLinkedResources(db, lnbGuid, existingLnbGuid);
                        }
                        db.delete("remote_notebooks", "guid=?", new String[] { lnbGuid });
                    }
                }
                db.insert("duplicate_remote_notebooks", null, dlnb);
            }

            log.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records", null);
            // Passing values makes the fold fill the caller's object with the folded fields and
            // the main row's guid.
            String updatedLnbGuid = updateLinkedNotebookFromDuplicates(
                    account,
                    db,
                    nbGuid,
                    values);

            log.debug("Updated the main record " + updatedLnbGuid +
                    " which represents LinkedNotebook with guid " + lnbGuid, null);

            // A business id of 0 never passes, so this runs only for an account whose business id
            // equals the incoming notebook's.
            if (account.getInfo().getBusinessId() != 0 && account.getInfo().getBusinessId() == updatedLinkedNb.getBusinessId().intValue()) {
                log.debug("This is a business notebook. We always use the business auth token to get the Notebook " +
                                "and NotebookRestrictions anyways, so just update all the records with the new values.",
                        null);
                ContentValues cv = new ContentValues();
                cv.put("notebook_usn", values.getAsInteger("notebook_usn"));
                cv.put("permissions", values.getAsInteger("permissions"));

                // Applies the incoming notebook_usn and permissions to every duplicate of the
                // notebook, not only the incoming one.
                db.update("duplicate_remote_notebooks", cv, "notebook_guid=?", new String[] { nbGuid });
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // true tells the caller the rows are already written.
        return true;
    }

    /**
     * Points every child row that references oldGuid at newGuid across seven tables. The guid is
     * put again for each table because clear() empties the values between updates. Opens no
     * transaction of its own; both callers run it inside theirs.
     */
    private static void reassignLinkedResources(SQLiteDatabase db, String oldGuid, String newGuid) {
        ContentValues values = new ContentValues();

        values.put("linked_notebook_guid", newGuid);
        db.update("linked_resources", values, "linked_notebook_guid=?", new String[] { oldGuid });
        values.clear();

        values.put("linked_notebook_guid", newGuid);
        db.update("linked_resource_app_data", values, "linked_notebook_guid=?", new String[] { oldGuid });
        values.clear();

        values.put("linked_notebook_guid", newGuid);
        db.update("linked_tags_table", values, "linked_notebook_guid=?", new String[] { oldGuid });
        values.clear();

        values.put("linked_notebook_guid", newGuid);
        db.update("linked_note_tag", values, "linked_notebook_guid=?", new String[] { oldGuid });
        values.clear();

        values.put("linked_notebook_guid", newGuid);
        db.update("linked_notes", values, "linked_notebook_guid=?", new String[] { oldGuid });
        values.clear();

        values.put("linked_notebook_guid", newGuid);
        db.update("linked_note_attribs_map_data", values, "linked_notebook_guid=?", new String[] { oldGuid });
        values.clear();

        values.put("linked_notebook_guid", newGuid);
        db.update("shortcuts", values, "linked_notebook_guid=?", new String[] { oldGuid });
    }
}
