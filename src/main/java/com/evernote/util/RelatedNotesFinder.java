/*
 * Returns a cursor over local notes related to a search text, caching online related-note results
 * in the search_definitions and search_results tables. getRelatedNotes reuses a cached definition
 * when its stored USN is not below the account's current USN. Otherwise it calls
 * getOnlineRelatedNotes, which asks the service through networkCall, rewrites the definition and
 * its results, and may start a sync. Either way the stored results become a guid IN subquery,
 * combined with the caller's where clause and the is_active filter and run on the local database.
 * A failed USN lookup or a failed network call yields null.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.provider.ProviderQueryHelper;

import java.util.List;
import java.util.TimeZone;

import logging.Logger2;
import app.search.NoteCountOptions;
import app.search.NoteQuery;
import app.search.NoteResultSpec;
import app.search.NoteStoreClient;
import app.account.Note;
import search.SearchType;

public class RelatedNotesFinder {
    private static final Logger2 LOG = new Logger2(RelatedNotesFinder.class.getSimpleName(), null);

    public static Cursor getRelatedNotes(Context context, String searchText, String relatedNoteGuid, String[] projection, String where, String[] orderBy, String groupBy, SQLiteDatabase db, @NonNull com.evernote.client.Account account) {
        // -1 marks that no cached definition was found, and a dbUsn of -1 stays below any real
        // USN.
        long searchDefId = -1;
        int dbUsn = -1;
        LOG.debug("getRelatedNotes() for: " + searchText, null);
        int currentUsn = 0;
        // The cached definition is keyed by the exact search text and the related-notes type, and
        // only the first matching row is read.
        Cursor cursor = db.query("search_definitions", new String[]{"_id", "usn"}, "grammar=? AND type =?", new String[]{searchText, String.valueOf(SearchType.RELATED_NOTES.getValue())}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    searchDefId = cursor.getLong(cursor.getColumnIndex("_id"));
                    dbUsn = cursor.getInt(cursor.getColumnIndex("usn"));
                }
            } finally {
                cursor.close();
            }
        }
        try {
            // Any exception while reading the account's USN makes the method return null.
            currentUsn = UsnStore.getUsn(account);
        } catch (Exception e) {
            return null;
        }
        StringBuilder searchWhere = new StringBuilder();
        StringBuilder sb;
        // no cached search, or the cached one is older than the account's current USN
        if (searchDefId == -1 || currentUsn > dbUsn) {
            // With a cached usn of 40 and a current usn of 42 the results are fetched online
            // again; with 42 and 42 the stored results are reused.
            String onlineWhere = getOnlineRelatedNotes(context, relatedNoteGuid, searchText, db, account);
            if (onlineWhere != null) {
                searchWhere.append(onlineWhere);
            }
            // A null from the online path leaves the builder empty, which ends the lookup with
            // null.
            if (TextUtils.isEmpty(searchWhere.toString())) {
                LOG.info("No results found.", null);
                return null;
            }
        } else {
            LOG.debug("Using cached related results.", null);
            sb = new StringBuilder();
            // Selects the guids stored for the cached definition; the numeric id is quoted as a
            // string literal.
            sb.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
            sb.append(searchDefId);
            sb.append("' )");
            searchWhere.append(sb.toString());
        }
        // A where of "notes.title LIKE ?" becomes "notes.title LIKE ? AND notes.is_active =1 AND
        // notes.guid IN (...)".
        if (where != null) {
            sb = new StringBuilder();
            sb.append(where);
            sb.append(" AND ");
            where = sb.toString();
        } else {
            where = "";
        }
        sb = new StringBuilder();
        sb.append(where);
        sb.append("notes");
        sb.append(".");
        sb.append("is_active");
        sb.append(" =1 AND ");
        sb.append(searchWhere);
        String selection = sb.toString();
        String table;
        if (projection != null) {
            // ProviderQueryHelper rewrites a non-null projection and may also supply the table
            // expression; otherwise only the notes table is queried.
            ProviderQueryHelper.QueryParts queryParts = ProviderQueryHelper.rewriteProjection(null, projection, false);
            projection = queryParts.projection;
            table = queryParts.tables;
            if (table == null) {
                table = "notes";
            }
        } else {
            table = "notes";
        }
        long start = System.currentTimeMillis();
        // Under SQLiteDatabase.query's parameter order, the array named orderBy is passed as
        // selection arguments and the string named groupBy as the ORDER BY clause; at most 200
        // rows are returned.
        Cursor results = db.query(table, projection, selection, orderBy, null, null, groupBy, String.valueOf(200));
        LOG.debug("RelatedNotes query took " + (System.currentTimeMillis() - start) + "ms", null);
        if (results != null) {
            LOG.info("Found " + results.getCount() + " local results.", null);
        }
        return results;
    }

    /**
     * Fetches related notes from the service, stores them as a search definition with its results
     * and returns the selection matching the stored results, or null when nothing was stored.
     */
    private static String getOnlineRelatedNotes(Context context, String relatedNoteGuid, String searchText, SQLiteDatabase db, Account account) {
        // The search text is written to the log only outside public builds.
        if (!Evernote.isPublicBuild()) {
            LOG.debug("getOnlineRelatedNotes()::searchStr=" + searchText, null);
        } else {
            LOG.debug("getOnlineRelatedNotes()", null);
        }
        int currentUsn;
        try {
            // Read before the network call and stored with the definition, so the next
            // getRelatedNotes treats this fetch as current until the account's USN rises.
            currentUsn = UsnStore.getUsn(account);
        } catch (Exception e) {
            return null;
        }
        // Null means the network call failed, while an empty list still writes a definition with
        // no results.
        List<Note> notes = networkCall(context, relatedNoteGuid, searchText, account);
        if (notes == null) {
            LOG.debug("getOnlineRelatedNotes()::No matches returned", null);
            return null;
        }
        ContentValues values = new ContentValues();
        LOG.info("TotalNotes=" + notes.size(), null);
        values.put("grammar", searchText);
        SearchType searchType = SearchType.RELATED_NOTES;
        values.put("type", Integer.valueOf(searchType.getValue()));
        values.put("words", searchText);
        values.put("usn", Integer.valueOf(currentUsn));
        long searchDefId = -1;
        Cursor cursor = null;
        try {
            // An existing definition is updated in place and its old results deleted, so its id
            // stays the same; otherwise a new row is inserted.
            cursor = db.query("search_definitions", new String[]{"_id"}, "grammar =? AND type=?", new String[]{searchText, String.valueOf(searchType.getValue())}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                searchDefId = cursor.getLong(0);
                db.update("search_definitions", values, "grammar =? AND type=?", new String[]{searchText, String.valueOf(searchType.getValue())});
                db.delete("search_results", "search_def_id=?", new String[]{String.valueOf(searchDefId)});
            } else {
                searchDefId = db.insert("search_definitions", null, values);
            }
        } catch (Exception e) {
            // failures are ignored; results are stored under the id known so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int size = notes.size();
        int maxUsn = 0;
        // All result rows go in one transaction, and after an exception endTransaction rolls them
        // back because setTransactionSuccessful was not reached.
        if (!notes.isEmpty()) {
            db.beginTransaction();
            try {
                for (Note note : notes) {
                    // Tracks the highest note USN, so notes at 50 and 55 with a local USN of 52
                    // give maxUsn 55 and start a sync below.
                    int updateSequenceNum = note.getUpdateSequenceNum();
                    if (updateSequenceNum > maxUsn) {
                        maxUsn = updateSequenceNum;
                    }
                    values.clear();
                    values.put("search_def_id", Long.valueOf(searchDefId));
                    values.put("guid", note.getGuid());
                    db.insert("search_results", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LOG.error(e.toString(), e);
            }
            db.endTransaction();
        }
        LOG.info("Retrieved " + size + " results.::searchId=" + searchDefId, null);
        // A result newer than the local USN means that note may be missing or stale locally; the
        // results are still returned.
        if (maxUsn > currentUsn) {
            LOG.info("Search has notes that are not up to date.  Starting sync", null);
            SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(), "related notes out of date");
        }
        // Returned even when no rows were stored, so getRelatedNotes then runs a query that yields
        // an empty cursor rather than null.
        return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchDefId + "')";
    }

    /**
     * Asks the note store for up to three notes related to the plain search text, limited to
     * active notes and using the device's time zone; any failure gives null.
     */
    private static List<Note> networkCall(Context context, String relatedNoteGuid, String searchText, Account account) {
        LOG.debug("networkCall", null);
        SyncConnection connection = null;
        try {
            EvernoteSession session = EvernoteService.getSession2(context, account.getAccountInfo());
            connection = session.getSyncConnection();
            NoteStoreClient noteStore = connection.getClient();
            NoteCountOptions filter = new NoteCountOptions();
            filter.setTimeZone(TimeZone.getDefault().getID());
            filter.setInactive(false);
            // A non-empty note guid is passed to the filter as the emphasized note.
            if (!TextUtils.isEmpty(relatedNoteGuid)) {
                filter.setEmphasized(relatedNoteGuid);
            }
            NoteQuery query = new NoteQuery();
            query.setPlainText(searchText);
            query.setFilter(filter);
            NoteResultSpec resultSpec = new NoteResultSpec();
            resultSpec.setMaxNotes(3);
            return noteStore.findRelated(session.getAuthenticationToken(), query, resultSpec).getNotes();
        } catch (Exception e) {
            LOG.error("networkCall()::error=", e);
            return null;
        } finally {
            // The sync connection is closed after the result has been read, on success and on
            // failure alike.
            if (connection != null) {
                connection.close();
            }
        }
    }
}
