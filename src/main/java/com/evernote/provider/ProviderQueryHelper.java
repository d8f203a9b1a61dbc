/*
 * Answers content-provider reads by running SQL on the account's readable database. query matches
 * the URI against ProviderUriCodes and gathers the path's id, the groupby, limit and offset
 * parameters and the caller's projection, selection, arguments and order into a Query. Each case
 * then adds its own filter and runs one table read, a note join, a union or raw SQL. Writes pass
 * straight to the account's writer and deleter. Logged-out accounts share one helper that returns
 * null or 0. The static helpers build selection strings and rewrite note projections so that
 * snippet and notebook columns can be read alongside note rows.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.notebook.NotebookQuery;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.LinkedNotebook;
import app.provider.uri.ProviderUriCodes;
import database.DisplayUtils;
import enml.EnmlTextParser;
import logging.Logger2;

/**
 * The read side of the account's content provider: answers a query on one of the URIs that
 * ProviderUriCodes names from the account's local database. Inserts, updates and deletes on the
 * same URIs go on to the account's ContentWriter and DatabaseWriter.
 */
public abstract class ProviderQueryHelper {

    protected static final Logger2 LOG = Logger2.forClass(ProviderQueryHelper.class);

    /** Logged-out accounts get a helper that answers nothing. */
    public static ProviderQueryHelper forAccount(@NonNull Account account) {
        // A new AccountQueryHelper is made on each call; the logged-out case reuses the single
        // NO_OP instance, whose reads and writes do nothing.
        return account.isLoggedIn() ? new AccountQueryHelper(account) : NO_OP;
    }

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                 String sortOrder);

    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    /** The linked notebook that holds the given linked note, or null. */
    public abstract LinkedNotebook findLinkedNotebookForNote(String noteGuid);

    /** The shard of the linked notebook that holds the given linked note, or null. */
    public abstract String getShardId(String noteGuid);

    /** The number of the account's resource rows with the given guid (the account's resource DAO). */
    public int count(String resourceGuid) {
        // The guid is appended as a path segment of the resources URI and only the guid column is
        // asked for, so the cursor's row count is the answer. A null cursor, as NO_OP gives,
        // counts as 0, and try-with-resources skips closing a null resource.
        try (Cursor cursor = query(Uri.withAppendedPath(ProviderUris.ResourceUris.resourcesUri, resourceGuid),
                new String[]{"guid"}, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /** The account's notes that the query finds, as the provider's search URI gives them (the note search). */
    public Cursor search(String query) {
        // appendPath percent-encodes the query text into one path segment, so text with slashes
        // still travels as a single segment; getLastPathSegment later returns it decoded.
        return query(ProviderUris.SearchUris.searchUri.buildUpon().appendPath(query).build(), null, null, null, null);
    }

    /** A query on a provider URI, to be run for an account. */
    public static DataQueries.UriQuery query(Uri uri) {
        return DataQueries.queryUri(uri);
    }

    /** Tags of one note; the guid stands in the text, quoted, as the writers' selections take it. */
    public static String tagsForNote(String noteGuid) {
        // sqlEscapeString wraps the guid in single quotes and doubles any quote inside it, so the
        // selection needs no bound argument: for guid abc it yields guid IN (SELECT tag_guid FROM
        // note_tag WHERE note_guid='abc').
        return "guid IN (SELECT tag_guid FROM note_tag WHERE note_guid=" + DatabaseUtils.sqlEscapeString(noteGuid) + ")";
    }

    /** Notes that carry one tag. */
    public static String notesForTag(String tagGuid) {
        // Same form as tagsForNote, reading the other side of note_tag: the tag guid is quoted
        // into the text and the note guids are selected.
        return "guid IN (SELECT note_guid FROM note_tag WHERE tag_guid=" + DatabaseUtils.sqlEscapeString(tagGuid) + ")";
    }

    /** The tables and columns of a note query whose projection may name columns of other tables. */
    public static final class QueryParts {
        /**
         * The rewritten columns, or null when the caller asked for all of them.
         */
        public String[] projection;
        /**
         * The FROM clause: the note table with any LEFT JOINs appended.
         */
        public String tables;
        /**
         * Set to the same string as tables.
         */
        public String tableName;
    }

    /** Columns of a note row that stand in snippets_table, by the name the note lists read them. */
    private static final Map<String, String> SNIPPET_COLUMNS = new HashMap<>();
    static {
        // The key is the alias a caller puts in its projection and the value is the snippets_table
        // column behind it; for example, thumbnail_mime becomes snippets_table.mime_type AS
        // thumbnail_mime.
        SNIPPET_COLUMNS.put("thumbnail_mime", "mime_type");
        SNIPPET_COLUMNS.put("resource_count", "res_count");
        SNIPPET_COLUMNS.put("has_multiple_mime_types", "has_multiple_mime_types");
        SNIPPET_COLUMNS.put("thumbnail_usn", "usn");
        SNIPPET_COLUMNS.put("snippet", "snippet");
        SNIPPET_COLUMNS.put("res_guid", "res_guid");
        SNIPPET_COLUMNS.put("bit_mask", "bit_mask");
    }

    /**
     * Rewrites a projection on notes (or linked_notes) so that the snippet columns come from
     * snippets_table and notebook_name and notebook_str_grp from the note's notebook. Plain columns
     * are read from the note table. A given query builder gets the joined tables.
     */
    public static QueryParts rewriteProjection(SQLiteQueryBuilder qb, String[] projection, boolean linked) {
        // the linked searches read the notes' linked notebooks too (permissions, remote_notebooks.business_id)
        return rewriteProjection(qb, projection, linked, linked);
    }

    /**
     * With joinNotebooks set, the notebook name columns are read from a LEFT JOIN on the notebook
     * table. Without it they come from correlated subqueries, and the FROM clause holds no
     * notebook table.
     */
    static QueryParts rewriteProjection(SQLiteQueryBuilder qb, String[] projection, boolean linked,
                                        boolean joinNotebooks) {
        // Linked notes live in linked_notes and point to remote_notebooks through
        // linked_notebook_guid; personal notes use notes, notebooks and notebook_guid.
        String noteTable = linked ? "linked_notes" : "notes";
        String notebookTable = linked ? "remote_notebooks" : "notebooks";
        boolean joinSnippets = false;
        // A null projection stays null, meaning every column, and adds no snippets join, since no
        // alias asks for one.
        String[] columns = projection;
        if (projection != null) {
            columns = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (SNIPPET_COLUMNS.containsKey(column)) {
                    joinSnippets = true;
                    // The alias keeps the cursor's column name as the caller asked for it:
                    // resource_count becomes snippets_table.res_count AS resource_count, and the
                    // snippets join is switched on.
                    columns[i] = "snippets_table." + SNIPPET_COLUMNS.get(column) + " AS " + column;
                } else if ("notebook_name".equals(column)) {
                    // A subquery rather than a join, so that the caller's selection stays unambiguous.
                    columns[i] = joinNotebooks ? notebookTable + "." + (linked ? "share_name" : "name") + " AS " + column
                            : "(SELECT " + (linked ? "share_name" : "name") + " FROM " + notebookTable + " WHERE "
                            + notebookTable + ".guid=" + noteTable + "." + notebookColumn(linked) + ") AS " + column;
                } else if ("notebook_str_grp".equals(column)) {
                    // Personal notebooks supply name and name_string_group; linked ones supply
                    // share_name for notebook_name but name_string_group for the group column.
                    // Without the join a personal note reads (SELECT name_string_group FROM
                    // notebooks WHERE notebooks.guid=notes.notebook_guid) AS notebook_str_grp.
                    columns[i] = joinNotebooks ? notebookTable + ".name_string_group AS " + column
                            : "(SELECT name_string_group FROM " + notebookTable + " WHERE " + notebookTable
                            + ".guid=" + noteTable + "." + notebookColumn(linked) + ") AS " + column;
                } else {
                    // Any other entry, expressions included, passes through unchanged here and may
                    // be qualified below.
                    columns[i] = column;
                }
            }
        }
        StringBuilder tables = new StringBuilder(noteTable);
        if (joinSnippets) {
            // A LEFT JOIN keeps notes that have no snippets row; their snippet columns come back
            // null.
            tables.append(" LEFT JOIN snippets_table ON snippets_table.note_guid=").append(noteTable).append(".guid");
        }
        if (joinNotebooks) {
            // A LEFT JOIN keeps notes whose notebook row is absent, with null notebook columns.
            tables.append(" LEFT JOIN ").append(notebookTable).append(" ON ").append(notebookTable).append(".guid=")
                    .append(noteTable).append(".").append(notebookColumn(linked));
        }
        // Qualifying names is needed only once a join brings in a second table; a lone note table
        // leaves the names as given.
        if ((joinSnippets || joinNotebooks) && columns != null) {
            // Plain column names are read from the note table, which they would be ambiguous with (a linked
            // notebook's permissions are its own).
            for (int i = 0; i < columns.length; i++) {
                // Only bare identifiers made of letters and underscores are qualified. Rewritten
                // entries with dots or spaces, *, function calls and names with digits stay as
                // they are. For example, title becomes notes.title AS title, while on linked notes
                // permissions stays bare.
                if (columns[i].matches("[A-Za-z_]+") && !(linked && "permissions".equals(columns[i]))) {
                    columns[i] = noteTable + "." + columns[i] + " AS " + columns[i];
                }
            }
        }
        QueryParts parts = new QueryParts();
        parts.projection = columns;
        parts.tables = tables.toString();
        parts.tableName = parts.tables;
        // The builder is optional: Query.notes passes null and uses parts.tables itself.
        if (qb != null) {
            qb.setTables(parts.tables);
        }
        return parts;
    }

    private static String notebookColumn(boolean linked) {
        return linked ? "linked_notebook_guid" : "notebook_guid";
    }

    /**
     * Serves logged-out accounts. query logs the URI and returns null, the writes report nothing
     * done (null or 0), and the linked-notebook lookups return null, so callers must handle null
     * cursors.
     */
    private static final ProviderQueryHelper NO_OP = new ProviderQueryHelper() {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            LOG.warn("ProviderQueryHelper no-op query " + uri, null);
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public LinkedNotebook findLinkedNotebookForNote(String noteGuid) {
            return null;
        }

        @Override
        public String getShardId(String noteGuid) {
            return null;
        }
    };

    /** The helper of a signed-in account, over its database. */
    public static class AccountQueryHelper extends ProviderQueryHelper {

        private final Account account;
        /**
         * Builds the remote_notebooks selection that two of the linked-notebook cases filter by,
         * from the account info and a boolean taken from the URI.
         */
        private final DisplayUtils selectionBuilder = new DisplayUtils();

        AccountQueryHelper(Account account) {
            this.account = account;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes bypass the read database and go to the account's writer, as update does;
            // delete goes to the deleter.
            return account.providerWriter().insert(uri, values);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return account.providerWriter().update(uri, values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return account.providerDeleter().delete(uri, selection, selectionArgs);
        }

        @Override
        public LinkedNotebook findLinkedNotebookForNote(String noteGuid) {
            Cursor cursor = null;
            try {
                // Each column is prefixed with remote_notebooks. because the join with
                // linked_notes would otherwise make any name that both tables have, such as guid,
                // ambiguous.
                String[] columns = new String[SyncService.LINKED_NOTEBOOK_PROJECTION.length];
                for (int i = 0; i < columns.length; i++) {
                    columns[i] = "remote_notebooks." + SyncService.LINKED_NOTEBOOK_PROJECTION[i];
                }
                cursor = account.getDatabaseHelper().getReadableDatabase().query(
                        "linked_notes JOIN remote_notebooks ON remote_notebooks.guid=linked_notes.linked_notebook_guid",
                        columns, "linked_notes.guid=?", new String[]{noteGuid}, null, null, null);
                // Only the first matching row is read; no row gives null.
                return cursor != null && cursor.moveToFirst() ? SyncService.readLinkedNotebook(cursor) : null;
            } catch (Exception e) {
                LOG.error("findLinkedNotebookForNote failed", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public String getShardId(String noteGuid) {
            // Uses the same join as findLinkedNotebookForNote but asks for the linked notebook's
            // shard column alone, for the note named by the guid.
            return DataQueries.queryTable(
                    "linked_notes JOIN remote_notebooks ON remote_notebooks.guid=linked_notes.linked_notebook_guid")
                    .columns("remote_notebooks.shard_id")
                    .whereEquals("linked_notes.guid", noteGuid)
                    .query(account)
                    .first(query.Converter.STRING)
                    .orNull();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteDatabase db;
            try {
                // Opening the database can fail; the query then answers null, as NO_OP does.
                db = account.getDatabaseHelper().getReadableDatabase();
            } catch (Exception e) {
                LOG.error("query couldn't get DB helper", e);
                return null;
            }
            // The matcher's code chooses the case below; an unmatched URI falls to default, which
            // logs and returns null.
            int code = ProviderUriCodes.matcher.match(uri);
            List<String> segments = uri.getPathSegments();
            // groupby, limit and offset come from the URI's query parameters, not from the
            // ContentProvider arguments.
            String groupBy = uri.getQueryParameter("groupby");
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            // SQLite reads LIMIT a,b as offset a and count b, so limit=20 with offset=40 becomes
            // 40,20: skip 40 rows and return 20. An offset given without a limit is dropped here.
            if (limit != null && offset != null) {
                limit = offset + "," + limit;
            }
            // One Query per call holds the caller's parts; a case sets the path id and perhaps a
            // default order on it, then runs it.
            Query q = new Query(projection, selection, selectionArgs, sortOrder, groupBy, limit);
            switch (code) {
                // Notes
                case 1000:
                case 1028:
                    // Each note case passes Query.notes its own filter, which where() ANDs with
                    // the caller's selection; here only active personal notes qualify.
                    return q.notes(db, false, "notes.is_active=1");
                case 1030:
                    return q.notes(db, false, "notes.is_active=1 AND notes.note_restrictions=0");
                case 1012:
                    // No own filter: active and inactive notes alike, narrowed only by the
                    // caller's selection.
                    return q.notes(db, false, null);
                case 1001:
                case 1013:
                    // The id comes from the path's second segment and binds the guid=? of the own
                    // filter.
                    return q.id(segments.get(1)).notes(db, false, "notes.guid=?");
                case 1016:
                    return q.notes(db, false, "notes.is_active=0");
                case 1031:
                    // This path carries the id one segment later, at index 2.
                    return q.id(segments.get(2)).notes(db, false, "notes.guid=? AND notes.is_active=0");
                case 1021:
                    // count returns one row holding count(*) and ignores the caller's projection,
                    // grouping, order and limit.
                    return q.count(db, "notes", "is_active=1");
                case 1018:
                    return q.notes(db, false, "notes.is_active=1 AND notes.latitude IS NOT NULL AND notes.longitude IS NOT NULL");
                case 1019:
                    return q.notes(db, false, "notes.is_active=1 AND (notes.city IS NOT NULL OR notes.state IS NOT NULL OR notes.country IS NOT NULL)");
                case 1020:
                    return q.count(db, "notes", "is_active=1 AND (city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL)");
                case 12000:
                    // Notes in every notebook whose stack equals the path's third segment, found
                    // through a subquery on notebooks.stack.
                    return q.id(segments.get(2)).notes(db, false,
                            "notes.is_active=1 AND notes.notebook_guid IN (SELECT guid FROM notebooks WHERE stack=?)");
                case 2003:
                    return q.id(segments.get(1)).notes(db, false, "notes.is_active=1 AND notes.notebook_guid=?");
                case 3003:
                    return q.id(segments.get(1)).notes(db, false,
                            "notes.is_active=1 AND notes.guid IN (SELECT note_guid FROM note_tag WHERE tag_guid=?)");
                case 3004:
                    return q.notes(db, false, "notes.is_active=1 AND notes.guid IN (SELECT note_guid FROM note_tag)");
                case 3008:
                    return q.notes(db, false, "notes.is_active=1 AND notes.task_date>0");
                case 201:
                case 203:
                    // last_viewed DESC applies only when the caller gave no order; the filter
                    // keeps notes that have been viewed (last_viewed>0).
                    return q.orderIfUnset("notes.last_viewed DESC").notes(db, false, "notes.is_active=1 AND notes.last_viewed>0");
                case 1002:
                    // Tags of one note found through note_tag, with the note guid bound from the
                    // path.
                    return q.id(segments.get(1)).table(db, "tags_table",
                            "guid IN (SELECT tag_guid FROM note_tag WHERE note_guid=?)");
                case 1010:
                    return q.id(segments.get(1)).table(db, "resources", "note_guid=?");
                case 1011:
                    // The resource guid is the fourth path segment here.
                    return q.id(segments.get(3)).table(db, "resources", "guid=?");
                case 1014:
                case 1023:
                    // Answered by snippet(), which builds its own cursor and ignores the caller's
                    // projection, selection and order; the second code of the pair asks for the
                    // text alone.
                    return snippet(db, "snippets_table", segments.get(1), code == 1023, false);
                case 1017:
                    return q.table(db, "note_attribs_map_data", null);
                case 1026:
                case 200:
                    // Both codes read the union of notes and linked_notes; one of them limits it
                    // to active notes that have been viewed.
                    return q.bothNoteTables(db, code == 200);
                // Notebooks
                case 2000:
                case 2002:
                case 2006:
                    return q.table(db, "notebooks", null);
                case 2001:
                    return q.id(segments.get(1)).table(db, "notebooks", "guid=?");
                case 2005:
                    return q.count(db, "notebooks", null);
                case 2004:
                    // sum returns one row holding SUM(size); with no matching rows SQLite returns
                    // null there.
                    return q.sum(db, "notebooks", "size", null);
                case 16004:
                    return q.id(segments.get(2)).sum(db, "notebooks", "size", "guid=?");
                // Tags
                case 3000:
                    return q.table(db, "tags_table", null);
                // Grouping by tags_table.guid gives one row per tag. The LEFT JOINs keep a tag
                // that has no notes: its single joined row has a null is_active, so the CASE
                // yields 0 and note_count is 0.
                case 3002:
                    // each tag with its notes in use counted as TagUtil counts them; note_tag stays joined for the tag filter
                    return db.query("tags_table LEFT JOIN note_tag ON tag_guid=tags_table.guid LEFT JOIN notes ON notes.guid=note_guid",
                            new String[]{"tags_table.*", "SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS note_count"},
                            q.where(null), q.args(), "tags_table.guid", null, q.sortOrder, q.limit);
                case 3001:
                    return q.id(segments.get(1)).table(db, "tags_table", "guid=?");
                case 3005:
                    return q.count(db, "tags_table", null);
                case 3007:
                    return q.table(db, "smart_tags_table", null);
                case 9000:
                    return q.table(db, "note_tag", null);
                // Saved searches, search history and caches
                case 4000:
                case 10007:
                    return q.table(db, "saved_searches", null);
                case 4001:
                    return q.id(segments.get(1)).table(db, "saved_searches", "guid=?");
                case 10001:
                    return q.table(db, "search_history", null);
                case 16006:
                    return q.table(db, "linked_search_history", null);
                case 10002:
                    return q.table(db, "search_definitions", null);
                case 10003:
                    return q.table(db, "search_results", null);
                // Resources
                case 5000:
                    return q.table(db, "resources", null);
                case 5001:
                    return q.id(segments.get(1)).table(db, "resources", "guid=?");
                case 5006:
                    return q.table(db, "resource_app_data", null);
                case 14000:
                    return q.table(db, "linked_resources", null);
                case 14001:
                    return q.id(segments.get(1)).table(db, "linked_resources", "guid=?");
                case 14005:
                    return q.table(db, "linked_resource_app_data", null);
                // Linked notebooks and their notes
                case 13000:
                case 13004:
                case 13029:
                    return q.table(db, "remote_notebooks", null);
                case 13028:
                    // The selection comes from DisplayUtils for the account and the URI's last
                    // segment. Boolean.valueOf yields true only for the text true, in any letter
                    // case, so any other segment means false.
                    return q.table(db, "remote_notebooks",
                            selectionBuilder.buildSelection(account.getInfo(), Boolean.valueOf(uri.getLastPathSegment())));
                case 13002:
                    return q.id(segments.get(1)).table(db, "remote_notebooks", "guid=?");
                case 13024:
                    return q.count(db, "remote_notebooks", null);
                case 13037:
                    return q.count(db, "remote_notebooks",
                            selectionBuilder.buildSelection(account.getInfo(), Boolean.valueOf(uri.getLastPathSegment())));
                case 13001:
                    return q.sum(db, "linked_notes", "size", "is_active=1");
                case 16005:
                    return q.id(segments.get(2)).sum(db, "linked_notes", "size", "is_active=1 AND linked_notebook_guid=?");
                case 13003:
                    return q.id(segments.get(1)).notes(db, true,
                            "linked_notes.is_active=1 AND linked_notes.linked_notebook_guid=?");
                case 13005:
                case 1029:
                    return q.notes(db, true, "linked_notes.is_active=1");
                case 13020:
                    return q.notes(db, true, "linked_notes.is_active=0");
                case 13012:
                    return q.notes(db, true, null);
                case 13006:
                case 13013:
                    return q.id(segments.get(1)).notes(db, true, "linked_notes.guid=?");
                case 16008:
                    return q.id(segments.get(2)).notes(db, true, "linked_notes.guid=? AND linked_notes.is_active=0");
                // The join to remote_notebooks is added only when the caller's selection names one
                // of its columns; otherwise the count runs on linked_notes alone.
                case 13027:
                    // the business notes' filter (NoteFilter) names the linked notebook's columns
                    return q.count(db, Query.mentions(selection, "remote_notebooks.") ? "linked_notes JOIN remote_notebooks"
                            + " ON remote_notebooks.guid=linked_notes.linked_notebook_guid" : "linked_notes", "linked_notes.is_active=1");
                // Linked notes in every linked notebook whose stack equals the path's third
                // segment.
                case 13039:
                    return q.id(segments.get(2)).notes(db, true, "linked_notes.is_active=1 AND linked_notes.linked_notebook_guid"
                            + " IN (SELECT guid FROM remote_notebooks WHERE stack=?)");
                case 13031:
                case 13032:
                case 130321:
                case 3009:
                    // The four codes share one filter builder; the code decides whether inactive
                    // notes are kept and whether only notes with a task date are returned.
                    return q.notes(db, true, businessNotes(code));
                case 13016:
                    return q.id(segments.get(1)).table(db, "linked_resources", "note_guid=?");
                case 13017:
                    return q.id(segments.get(3)).table(db, "linked_resources", "guid=?");
                case 13021:
                case 13026:
                    // Linked counterpart of the snippet cases: the note's local content is looked
                    // up under its linked path.
                    return snippet(db, "snippets_table", segments.get(1), code == 13026, true);
                case 13023:
                    return q.table(db, "linked_note_attribs_map_data", null);
                case 13018:
                case 13033:
                    return q.table(db, "linked_tags_table", null);
                case 13019:
                    return q.id(segments.get(1)).table(db, "linked_tags_table", "guid=?");
                case 13034:
                    // Tags of the business's linked notebooks only, filtered by the business id
                    // written into the selection.
                    return q.table(db, "linked_tags_table", businessNotebookGuids("linked_notebook_guid"));
                case 13038:
                    return q.count(db, "linked_tags_table", null);
                case 16001:
                    return q.id(segments.get(1)).table(db, "linked_tags_table",
                            "guid IN (SELECT tag_guid FROM linked_note_tag WHERE note_guid=?)");
                case 16002:
                    return q.id(segments.get(1)).notes(db, true,
                            "linked_notes.is_active=1 AND linked_notes.guid IN (SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)");
                case 3006:
                    return q.notes(db, true,
                            "linked_notes.is_active=1 AND linked_notes.guid IN (SELECT note_guid FROM linked_note_tag)");
                case 15000:
                    return q.table(db, "linked_note_tag", null);
                // Sync state, errors, logs and the index
                case 18000:
                    return q.table(db, "usn_state", null);
                case 18001:
                    return q.table(db, "sync_errors", null);
                case 19000:
                    return q.table(db, "search_index", null);
                case 11000:
                    return q.table(db, "guid_updates", null);
                case 6000:
                    return q.table(db, "error_log_table", null);
                case 8000:
                    return q.table(db, "snippets_table", null);
                // Shortcuts
                case 21001:
                    return q.orderIfUnset("shortcut_order ASC").table(db, "shortcuts", null);
                case 21004:
                    return q.orderIfUnset("shortcut_order ASC").detailedShortcuts(db);
                // Without a projection the three default columns are used in this fixed order; a
                // caller's own projection replaces them.
                case 21007:
                    // ShortcutCache reads each row's type, identifier and alias by position
                    return db.query("shortcuts", projection != null ? projection
                            : new String[]{"shortcut_type", "identifier", "linked_notebook_guid"},
                            q.where(null), q.args(), q.groupBy, null, q.sortOrder, q.limit);
                case 21002:
                    return q.table(db, "shortcuts_log", null);
                case 21008:
                    return q.count(db, "shortcuts", null);
                // Work chat and sharing
                case 22000:
                    // When the path has a segment after the table's, only that thread's rows come
                    // back; a bare path returns all threads.
                    return segments.size() > 1 ? q.id(segments.get(1)).table(db, "message_threads", "message_thread_id=?")
                            : q.table(db, "message_threads", null);
                case 22001:
                    return q.table(db, "messages", null);
                case 22006:
                    return q.id(segments.get(1)).table(db, "messages", "message_thread_id=?");
                case 22011:
                    return q.id(segments.get(3)).table(db, "messages", "message_id=?");
                case 22002:
                    return q.table(db, "message_attachments", null);
                case 22003:
                    return segments.size() > 1 ? q.id(segments.get(1)).table(db, "message_thread_participants",
                            "message_thread_id=?") : q.table(db, "message_thread_participants", null);
                case 22005:
                    return segments.size() > 1 ? q.id(segments.get(1)).table(db, "identities", "identity_id=?")
                            : q.table(db, "identities", null);
                case 22007:
                    return q.table(db, "outbound_messages", null);
                case 220010:
                    return q.id(segments.get(1)).table(db, "outbound_messages", "id=?");
                case 22008:
                    return q.id(segments.get(1)).table(db, "outbound_message_attachments", "outbound_message_id=?");
                case 22009:
                    return q.id(segments.get(1)).table(db, "outbound_thread_contacts", "outbound_thread_id=?");
                case 22014:
                    return q.table(db, "outbound_message_threads", null);
                case 22015:
                    return q.id(segments.get(1)).table(db, "outbound_message_threads", "id=?");
                case 22016:
                    return q.table(db, "user_profile", null);
                case 22017:
                    return q.table(db, "shared_notes", null);
                case 22019:
                    return q.table(db, "message_thread_changes", null);
                case 22020:
                    return q.table(db, "outbound_message_thread_changes", null);
                // Tasks
                case 23000:
                    return q.tasks(db);
                case 23001:
                    return q.table(db, "task_note", null);
                case 23003:
                    return q.table(db, "task_rule", null);
                case 23002:
                    return q.table(db, "websocket", null);
                // Search and suggestions
                case 7000:
                case 7001:
                case 10010:
                case 16003:
                case 16007:
                    // These codes go to search(), which receives the limit already merged with the
                    // offset as well as the offset itself.
                    return search(code, uri, projection, selection, selectionArgs, sortOrder, groupBy, limit, offset, db);
                case 10006:
                case 10015:
                    // The second code of the pair passes true to queryRecentSearches.
                    return SearchHelper.forAccount(account).queryRecentSearches(db, code == 10015);
                case 10014:
                    return SearchHelper.forAccount(account).querySavedSearchesWhere(db, selection, selectionArgs);
                case 10008:
                    // The argument order differs here: segment 2 is passed first, while queryTag
                    // below takes segment 1 first.
                    return SearchHelper.forAccount(account).queryNotebook(segments.get(2), segments.get(1), db);
                case 10009:
                    return SearchHelper.forAccount(account).queryTag(segments.get(1), segments.get(2), db);
                case 10011:
                    return SearchHelper.forAccount(account).queryBusinessNotebook(segments.get(1), segments.get(2), db);
                case 10012:
                    return SearchHelper.forAccount(account).queryBusinessTag(segments.get(1), segments.get(2), db);
                case 100000:
                    // Suggestions take the URI's last path segment as their input text.
                    return SearchHelper.forAccount(account).querySuggestions(uri.getLastPathSegment(), null, null, true, db);
                default:
                    LOG.warn("query: no answer for " + uri, null);
                    return null;
            }
        }

        private Cursor search(int code, Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortOrder, String groupBy, String limit, String offset, SQLiteDatabase db) {
            SearchHelper searchHelper = SearchHelper.forAccount(account);
            // The search text is the last segment only when the path has more than one segment; a
            // one-segment path searches with empty text.
            String search = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : "";
            // 7000 also passes the sort_criteria parameter, 7001 passes the offset, and 16003
            // passes the linked notebook guid from segment 1.
            if (code == 7000) {
                return searchHelper.search2(Evernote.getAppContext(), search, projection, selection, selectionArgs,
                        sortOrder, limit, db, groupBy, uri.getQueryParameter("sort_criteria"));
            } else if (code == 7001) {
                return searchHelper.searchAll2(Evernote.getAppContext(), search, projection, selection, selectionArgs,
                        sortOrder, groupBy, limit, db, offset);
            } else if (code == 16003) {
                // The linked-notebook search is reactive: errors are logged, onErrorComplete turns
                // them into an empty result, and blockingGet waits for the result and returns null
                // when it is empty.
                return searchHelper.searchLinkedNotebook(Evernote.getAppContext(), search, projection, selection, selectionArgs,
                        sortOrder, groupBy, limit, uri.getPathSegments().get(1), db)
                        .doOnError(e -> LOG.error("searchLinkedNotebook failed", e)).onErrorComplete().blockingGet();
            }
            // The other two codes routed here, 10010 and 16007, both reach searchBusiness.
            return searchHelper.searchBusiness(Evernote.getAppContext(), search, projection, selection, selectionArgs,
                    sortOrder, groupBy, limit, offset, db);
        }

        private String businessNotes(int code) {
            // Example: 13031 gives linked_notes.is_active=1 AND linked_notes.linked_notebook_guid
            // IN (SELECT guid FROM remote_notebooks WHERE business_id=N). 13032 drops the
            // is_active clause, and 3009 adds linked_notes.task_date>0 AND after it.
            String active = code == 13032 ? "" : "linked_notes.is_active=1 AND ";
            if (code == 3009) {
                active += "linked_notes.task_date>0 AND ";
            }
            return active + businessNotebookGuids("linked_notes.linked_notebook_guid");
        }

        /** The linked notebooks of the account's business; its id is a number the account holds. */
        private String businessNotebookGuids(String column) {
            // The id is written into the text rather than bound, so the selection can serve as an
            // own filter without adding an argument to args().
            return column + " IN (SELECT guid FROM remote_notebooks WHERE business_id="
                    + account.getInfo().getBusinessId() + ")";
        }

        /**
         * The snippet of one note: its text alone (made from its synced content when that is on the device, without
         * waiting for a draft's lock), or its text, first resource mime and resource count.
         */
        private Cursor snippet(SQLiteDatabase db, String table, String noteGuid, boolean textOnly, boolean linked) {
            try {
                // Only a text-only request looks for content.enml in the note's local folder; a
                // missing file or a read error falls through to the snippets table.
                File enml = textOnly
                        ? new File(account.getLocalStore().getNotePath2(noteGuid, linked, false), "content.enml") : null;
                if (enml != null && enml.isFile()) {
                    try (Reader reader = new FileReader(enml)) {
                        // The ENML is parsed to plain text and returned as a one-value cursor.
                        return new SingleStringCursor(this, new EnmlTextParser().parse(reader).toString());
                    }
                }
            } catch (IOException e) {
                LOG.warn("snippet(): content not read", e);
            }
            // Reads the stored snippet row: column 0 is the snippet, 1 the mime type, 2 the
            // resource count.
            Cursor cursor = db.query(table, new String[]{"snippet", "mime_type", "res_count"}, "note_guid=?",
                    new String[]{noteGuid}, null, null, null);
            try {
                // No snippets row gives null, not an empty cursor.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                // The values are read out into a new cursor before finally closes the database
                // cursor, so the result stays readable.
                return textOnly ? new SingleStringCursor(this, cursor.getString(0))
                        : new TwoValueCursor(this, cursor.getInt(2), cursor.getString(0), cursor.getString(1));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /** One query's parts as the caller gave them, with the item id the path names. */
    private static final class Query {
        final String[] projection;
        final String selection;
        final String[] selectionArgs;
        /**
         * Not final, so that orderIfUnset can supply a default order.
         */
        String sortOrder;
        final String groupBy;
        final String limit;
        /**
         * The item id taken from the path, bound together with the selection arguments by args();
         * null when the case names no id.
         */
        String id;

        Query(String[] projection, String selection, String[] selectionArgs, String sortOrder, String groupBy,
              String limit) {
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
            this.groupBy = groupBy;
            this.limit = limit;
        }

        Query id(String id) {
            this.id = id;
            return this;
        }

        Query orderIfUnset(String order) {
            // An empty string counts as unset, as null does.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = order;
            }
            return this;
        }

        private String where(String own) {
            // concatenateWhere returns (own) AND (selection), or whichever one is non-empty, so
            // the id's ? in own precedes the caller's placeholders.
            return DatabaseUtils.concatenateWhere(own, selection);
        }

        private String[] args() {
            // Joins the path id with the caller's arguments through DisplayUtils; the order must
            // match the placeholders that where() lays out.
            return DisplayUtils.combineArgs(id, selectionArgs);
        }

        Cursor table(SQLiteDatabase db, String table, String own) {
            // A table read that keeps the caller's projection, grouping, order and limit, with no
            // HAVING clause.
            return db.query(table, projection, where(own), args(), groupBy, null, sortOrder, limit);
        }

        Cursor count(SQLiteDatabase db, String table, String own) {
            return db.query(table, new String[]{"count(*)"}, where(own), args(), null, null, null);
        }

        Cursor sum(SQLiteDatabase db, String table, String column, String own) {
            return db.query(table, new String[]{"SUM(" + column + ")"}, where(own), args(), null, null, null);
        }

        /** Note rows, with the snippet and notebook columns the projection names. */
        Cursor notes(SQLiteDatabase db, boolean linked, String own) {
            // A reference counts as the notebook's when it is written with this table prefix, such
            // as notebooks.name.
            String notebookTable = linked ? "remote_notebooks." : "notebooks.";
            // The projection is joined into one string only so it can be searched for notebook
            // references.
            String columns = projection != null ? TextUtils.join(",", projection) : null;
            // The reminder order names the notebook's sort columns unqualified (name_string_group, name_num_val);
            // a linked note's permissions are its notebook's, which the note lists read.
            boolean joinNotebooks = mentions(sortOrder, notebookTable) || mentions(sortOrder, "name_string_group")
                    || mentions(groupBy, notebookTable) || mentions(selection, notebookTable)
                    || mentions(columns, notebookTable) || linked && mentions(columns, "permissions");
            // Without a builder, rewriteProjection only returns the FROM clause and the columns.
            // Example: projection {guid, snippet} on personal notes with no notebook reference
            // reads from notes LEFT JOIN snippets_table, with notes.guid AS guid.
            QueryParts parts = rewriteProjection(null, projection, linked, joinNotebooks);
            return db.query(parts.tables, parts.projection, where(own), args(), groupBy, null, sortOrder, limit);
        }

        /** Personal and linked notes together; recently viewed ones first when asked. */
        Cursor bothNoteTables(SQLiteDatabase db, boolean recentlyViewed) {
            // The default columns exist in both tables, as a UNION needs: each half must return
            // the same number of columns.
            String[] columns = projection != null ? projection : new String[]{"guid", "title", "updated"};
            String own = recentlyViewed ? "is_active=1 AND last_viewed>0" : null;
            String cols = TextUtils.join(",", columns);
            // The same where text goes on both halves of the union.
            String where = where(own);
            String sql = "SELECT " + cols + " FROM notes" + (where != null ? " WHERE " + where : "")
                    + " UNION ALL SELECT " + cols + " FROM linked_notes" + (where != null ? " WHERE " + where : "");
            // ORDER BY on a compound select can name only result columns, so the last_viewed
            // default is added only when last_viewed is projected.
            if (!TextUtils.isEmpty(sortOrder)) {
                sql += " ORDER BY " + sortOrder;
            } else if (recentlyViewed && Arrays.asList(columns).contains("last_viewed")) {
                sql += " ORDER BY last_viewed DESC";
            }
            if (limit != null) {
                // The limit text, possibly in offset,count form, applies to the union as a whole.
                sql += " LIMIT " + limit;
            }
            // The path id is not bound here; only the caller's arguments are.
            List<String> args = new ArrayList<>();
            if (selectionArgs != null) {
                // The caller's arguments bind once in each half of the union.
                args.addAll(Arrays.asList(selectionArgs));
                args.addAll(Arrays.asList(selectionArgs));
            }
            return db.rawQuery(sql, args.toArray(new String[0]));
        }

        /** Tasks and task lists, each with the number of notes linked to it as task_note_count. */
        Cursor tasks(SQLiteDatabase db) {
            String[] columns = projection;
            // Without a projection, every task column is returned together with a correlated count
            // of its task_note rows, so a task with no linked notes gets 0.
            if (columns == null) {
                columns = new String[]{"task.*",
                        "(SELECT count(*) FROM task_note WHERE task_note.task_guid=task.guid) AS task_note_count"};
            }
            return db.query("task", columns, where(null), args(), groupBy, null, sortOrder, limit);
        }

        private static boolean mentions(String text, String part) {
            // A plain substring test; null text never matches.
            return text != null && text.contains(part);
        }

        /**
         * Each shortcut with what its list shows, in the columns ShortcutCursorList reads: 0 order, 1 type,
         * 2 identifier (a stack's name), 3 notebook guid (the linked notebook's for linked items), 4 name,
         * 5 share privilege, 6 linked notebook restrictions, 7 business id, 8 linked flag, 9 linked notebook
         * name, 10 subtitle, 11 search query, 12 unused, 13 note restrictions, 14 note source.
         */
        Cursor detailedShortcuts(SQLiteDatabase db) {
            // The inner select builds the fifteen columns, and the outer SELECT * lets the
            // caller's selection and order use their aliases, such as name or is_linked. lnb is
            // found from the linked note's or linked tag's notebook, or, for a notebook shortcut
            // with no personal notebook, from the identifier itself. name takes the first non-null
            // of the joined names.
            String sql = "SELECT * FROM (SELECT s.shortcut_order AS shortcut_order, s.shortcut_type AS shortcut_type,"
                    + " s.identifier AS identifier, COALESCE(nb.guid, lnb.guid, n.notebook_guid) AS notebook_guid,"
                    + " CASE WHEN s.shortcut_type=? THEN s.identifier"
                    + " ELSE COALESCE(nb.name, lnb.share_name, n.title, ln.title, t.name, lt.name, ss.name) END AS name,"
                    + " NULL AS share_privilege, " + NotebookQuery.permissionsFor("lnb")
                    + " AS notebook_restrictions, lnb.business_id AS business_id,"
                    + " CASE WHEN lnb.guid IS NULL THEN 0 ELSE 1 END AS is_linked, lnb.share_name AS linked_notebook_name,"
                    + " NULL AS subtitle, ss.query AS query, NULL AS unused,"
                    + " COALESCE(n.note_restrictions, ln.note_restrictions) AS note_restrictions,"
                    + " COALESCE(n.source, ln.source) AS source"
                    + " FROM shortcuts s"
                    + " LEFT JOIN notebooks nb ON s.shortcut_type=? AND nb.guid=s.identifier"
                    + " LEFT JOIN notes n ON s.shortcut_type=? AND n.guid=s.identifier"
                    + " LEFT JOIN linked_notes ln ON s.shortcut_type=? AND ln.guid=s.identifier"
                    + " LEFT JOIN tags_table t ON s.shortcut_type=? AND t.guid=s.identifier"
                    + " LEFT JOIN linked_tags_table lt ON s.shortcut_type=? AND lt.guid=s.identifier"
                    + " LEFT JOIN saved_searches ss ON s.shortcut_type=? AND ss.guid=s.identifier"
                    + " LEFT JOIN remote_notebooks lnb ON lnb.guid=COALESCE(ln.linked_notebook_guid, lt.linked_notebook_guid,"
                    + " CASE WHEN s.shortcut_type=? AND nb.guid IS NULL THEN s.identifier END))";
            String where = where(null);
            // The caller's selection applies to the outer select, after the joins.
            if (where != null) {
                sql += " WHERE " + where;
            }
            if (!TextUtils.isEmpty(sortOrder)) {
                sql += " ORDER BY " + sortOrder;
            }
            // The eight type values bind the eight ? in the order they appear: STACK for the name
            // CASE, then NOTEBOOK, NOTE, NOTE, TAG, TAG and SAVED_SEARCH for the joins, and
            // NOTEBOOK for the remote notebook CASE. The caller's arguments follow, for the WHERE.
            List<String> args = new ArrayList<>(Arrays.asList(ItemType.STACK.getValue(), ItemType.NOTEBOOK.getValue(),
                    ItemType.NOTE.getValue(), ItemType.NOTE.getValue(), ItemType.TAG.getValue(), ItemType.TAG.getValue(),
                    ItemType.SAVED_SEARCH.getValue(), ItemType.NOTEBOOK.getValue()));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return db.rawQuery(sql, args.toArray(new String[0]));
        }
    }
}
