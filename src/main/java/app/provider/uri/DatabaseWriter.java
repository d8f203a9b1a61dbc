/*
 * Deletes rows from an account's local SQLite store for a content provider, choosing the table and
 * row filter from the code that ProviderUriCodes.matcher gives the URI. The create factory returns
 * a working deleter for an active account and a shared do-nothing instance otherwise. The working
 * deleter maps each code to a table name, an optional built-in filter and an optional guid read
 * from the URI path. For some codes it also removes thumbnails or note files, and it then runs one
 * SQLiteDatabase.delete that joins the built-in filter with the caller's selection. A few codes
 * return early, either deleting only a thumbnail or running their own subquery delete.
 */
package app.provider.uri;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import database.DisplayUtils;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.provider.ProviderQueryHelper;

import logging.Logger2;

import java.io.File;

/**
 * Instances come from create, and each implementation's delete returns the number of rows it
 * removed.
 */
public abstract class DatabaseWriter {

    protected static final Logger2 LOG = Logger2.forClass(DatabaseWriter.class);

    /**
     * An inactive account gets the shared NO_OP, so each delete on it logs a warning and returns 0
     * without opening a database. An active account gets a new DatabaseDeleteHelper with its own
     * selection builder.
     */
    public static DatabaseWriter create(@NonNull Account account) {
        return account.isActive() ? new DatabaseDeleteHelper(account, new DisplayUtils()) : NO_OP;
    }

    /**
     * Takes a provider URI, an optional where clause with ? placeholders and that clause's
     * arguments, and returns the count of deleted rows.
     */
    public abstract int delete(Uri uri, String selection, String[] selectionArgs);

    /**
     * Holds no state, so one instance serves every inactive account.
     */
    private static final DatabaseWriter NO_OP = new DatabaseWriter() {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            LOG.warn("DeleteHelperNoOp.delete", null);
            return 0;
        }
    };

    private static final class DatabaseDeleteHelper extends DatabaseWriter {
        private final Account account;
        /**
         * Joins the built-in filter with the caller's selection, and for code 13028 also builds
         * that filter from the session.
         */
        private final DisplayUtils selectionBuilder;

        DatabaseDeleteHelper(Account account, DisplayUtils selectionBuilder2) {
            super();
            this.account = account;
            this.selectionBuilder = selectionBuilder2;
        }

        /**
         * Resolves the URI code to table, having and guid, then issues a single delete. For
         * example, a URI matching 1001 whose second path segment is abc deletes from notes with
         * guid=? bound to abc, narrowed further by the caller's selection. Codes that read the
         * path use segment 1, so a URI with fewer than two segments makes get(1) throw
         * IndexOutOfBoundsException.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int match = Evernote.svgCrashCount;
            SQLiteOpenHelper databaseHelper;
            // If the helper can't be obtained, the error is logged and 0 is returned, which
            // callers cannot tell apart from a delete that matched nothing.
            try {
                databaseHelper = this.account.getDatabaseHelperInstance();
            } catch (Exception e) {
                DatabaseWriter.LOG.error("delete couldn't get DB helper", e);
                return 0;
            }
            // Called outside the try, so a failure to open the database propagates to the caller.
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String guid = null;
            // Only codes 22007 and 220010 set no table, so they fall through to this default.
            String table = "outbound_messages";
            // Stays null for table-wide codes such as 2000, which leaves any filtering to the
            // caller's selection.
            String having = null;
            switch (ProviderUriCodes.matcher.match(uri)) {
                case 1000:
                case 1012:
                    table = "notes";
                    break;
                case 1001:
                    guid = uri.getPathSegments().get(1);
                    table = "notes";
                    having = "guid=?";
                    break;
                // The filter comes ready-made from ProviderQueryHelper, built from path segment 1.
                // Because guid stays null, only the caller's arguments are bound.
                case 1002:
                    table = "tags_table";
                    having = ProviderQueryHelper.tagsForNote(uri.getPathSegments().get(1));
                    break;
                // Removes the note's cached thumbnail before its snippet rows. The thumbnail
                // removal happens even if the row delete that follows matches nothing.
                case 1008:
                case 5008:
                    guid = uri.getPathSegments().get(1);
                    table = "snippets_table";
                    having = "note_guid=?";
                    ProviderCacheUtils.deleteThumbnail(guid, false, this.account);
                    break;
                // Touches no table: the result is 1 if deleteThumbnail reports success for the
                // path guid and 0 otherwise.
                case 1009:
                case 5007:
                    return ProviderCacheUtils.deleteThumbnail(uri.getPathSegments().get(1), false, this.account) ? 1 : 0;
                case 1010:
                    guid = uri.getPathSegments().get(1);
                    table = "resources";
                    having = "note_guid=?";
                    // A failure to remove the note's file is logged, and the resource rows are
                    // still deleted afterwards.
                    try {
                        new File(this.account.getLocalStore().getNotePath2(guid, false, false)).delete();
                    } catch (Exception e) {
                        DatabaseWriter.LOG.error("delete error", e);
                    }
                    break;
                case 1013:
                    guid = uri.getPathSegments().get(1);
                    table = "notes";
                    having = "notes.guid=?";
                    break;
                case 1017:
                    table = "note_attribs_map_data";
                    break;
                // Only notes whose note_restrictions is 0 qualify, in addition to whatever the
                // caller's selection requires.
                case 1030:
                    table = "notes";
                    having = "note_restrictions=0";
                    break;
                case 2000:
                    table = "notebooks";
                    break;
                case 2001:
                    guid = uri.getPathSegments().get(1);
                    table = "notebooks";
                    having = "guid=?";
                    break;
                case 2003:
                    guid = uri.getPathSegments().get(1);
                    table = "notes";
                    having = "notebook_guid=?";
                    break;
                case 3000:
                    table = "tags_table";
                    break;
                case 3001:
                    guid = uri.getPathSegments().get(1);
                    table = "tags_table";
                    having = "guid=?";
                    break;
                case 3003:
                    table = "notes";
                    having = ProviderQueryHelper.notesForTag(uri.getPathSegments().get(1));
                    break;
                case 3007:
                    table = "smart_tags_table";
                    break;
                case 4000:
                    table = "saved_searches";
                    break;
                case 4001:
                    guid = uri.getPathSegments().get(1);
                    table = "saved_searches";
                    having = "guid=?";
                    break;
                case 5000:
                    table = "resources";
                    break;
                // The thumbnail is keyed by the raw path segment, but the row is matched on the
                // guid that getUpdatedGuid returns for that segment.
                case 5001:
                    ProviderCacheUtils.deleteThumbnail(uri.getPathSegments().get(1), false, this.account);
                    guid = EvernoteService.getUpdatedGuid(this.account, uri.getPathSegments().get(1), 0);
                    table = "resources";
                    having = "guid=?";
                    break;
                case 5006:
                    table = "resource_app_data";
                    break;
                case 6000:
                    table = "error_log_table";
                    break;
                case 8000:
                    table = "snippets_table";
                    break;
                // Bypasses combineSelection: the caller's selection filters linked_notes inside
                // the subquery. Snippets are therefore deleted for each linked note it matches, or
                // for all linked notes when the selection is empty. selectionArgs are bound as
                // given, with no path guid.
                case 8001:
                    return db.delete("snippets_table", "note_guid IN(SELECT guid FROM linked_notes" + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")", selectionArgs);
                case 9000:
                    table = "note_tag";
                    break;
                case 10001:
                    table = "search_history";
                    break;
                case 10002:
                    table = "search_definitions";
                    break;
                case 10003:
                    table = "search_results";
                    break;
                case 11000:
                    table = "guid_updates";
                    break;
                case 13000:
                    table = "remote_notebooks";
                    break;
                case 13002:
                    guid = uri.getPathSegments().get(1);
                    table = "remote_notebooks";
                    having = "guid=?";
                    break;
                case 13005:
                case 13012:
                    table = "linked_notes";
                    break;
                case 13006:
                    guid = uri.getPathSegments().get(1);
                    table = "linked_notes";
                    having = "guid=?";
                    break;
                case 13013:
                    guid = uri.getPathSegments().get(1);
                    table = "linked_notes";
                    having = "linked_notes.guid=?";
                    break;
                // Behaves like 1008 and 5008, but deleteThumbnail is called with true.
                case 13014:
                case 14008:
                    guid = uri.getPathSegments().get(1);
                    table = "snippets_table";
                    having = "note_guid=?";
                    ProviderCacheUtils.deleteThumbnail(guid, true, this.account);
                    break;
                // Thumbnail-only like 1009, but with the true flag.
                case 13015:
                case 14007:
                    return ProviderCacheUtils.deleteThumbnail(uri.getPathSegments().get(1), true, this.account) ? 1 : 0;
                case 13016:
                    guid = uri.getPathSegments().get(1);
                    table = "linked_resources";
                    having = "note_guid=?";
                    // As with 1010, a failure to remove the file is logged and the
                    // linked_resources delete still runs.
                    try {
                        new File(this.account.getLocalStore().getNotePath2(guid, true, false)).delete();
                    } catch (Exception e) {
                        DatabaseWriter.LOG.error("delete error" + e.toString(), null);
                    }
                    break;
                case 13018:
                    table = "linked_tags_table";
                    break;
                case 13019:
                    guid = uri.getPathSegments().get(1);
                    table = "linked_tags_table";
                    having = "guid=?";
                    break;
                case 13023:
                    table = "linked_note_attribs_map_data";
                    break;
                // Boolean.valueOf gives true only when the last segment equals true ignoring case,
                // so any other segment builds the filter with false.
                case 13028:
                    table = "remote_notebooks";
                    having = this.selectionBuilder.combineSelection(this.selectionBuilder.buildSelection(this.account.getSession(), Boolean.valueOf(uri.getLastPathSegment())), null);
                    break;
                case 14000:
                    table = "linked_resources";
                    break;
                // As with 5001, the thumbnail uses the raw segment and the linked_resources row
                // uses the updated guid. The thumbnail call here passes false.
                case 14001:
                    ProviderCacheUtils.deleteThumbnail(uri.getPathSegments().get(1), false, this.account);
                    guid = EvernoteService.getUpdatedGuid(this.account, uri.getPathSegments().get(1), 0);
                    table = "linked_resources";
                    having = "guid=?";
                    break;
                case 14005:
                    table = "linked_resource_app_data";
                    break;
                case 15000:
                    table = "linked_note_tag";
                    break;
                case 16006:
                    table = "linked_search_history";
                    break;
                case 18000:
                    table = "usn_state";
                    break;
                case 18001:
                    table = "sync_errors";
                    break;
                case 19000:
                    table = "search_index";
                    break;
                case 21001:
                    table = "shortcuts";
                    break;
                case 21002:
                    table = "shortcuts_log";
                    break;
                // With a second path segment, only the thread whose message_thread_id equals it is
                // targeted. A bare collection URI leaves the table filtered by the caller's
                // selection alone.
                case 22000:
                    if (uri.getPathSegments().size() > 1) {
                        guid = uri.getPathSegments().get(1);
                        table = "message_threads";
                        having = "message_threads.message_thread_id=?";
                        break;
                    }
                    table = "message_threads";
                    break;
                case 22001:
                    table = "messages";
                    break;
                case 22002:
                    table = "message_attachments";
                    break;
                case 22003:
                    table = "message_thread_participants";
                    break;
                // Sets nothing, so the delete runs on outbound_messages with only the caller's
                // selection.
                case 22007:
                    break;
                case 22008:
                    guid = uri.getPathSegments().get(1);
                    table = "outbound_message_attachments";
                    having = "outbound_message_id=?";
                    break;
                case 22009:
                    guid = uri.getPathSegments().get(1);
                    table = "outbound_thread_contacts";
                    having = "outbound_thread_id=?";
                    break;
                case 22015:
                    guid = uri.getPathSegments().get(1);
                    table = "outbound_message_threads";
                    having = "id=?";
                    break;
                case 22016:
                    table = "user_profile";
                    break;
                case 22017:
                    table = "shared_notes";
                    break;
                case 22019:
                    table = "message_thread_changes";
                    break;
                case 22020:
                    table = "outbound_message_thread_changes";
                    break;
                case 23000:
                    table = "task";
                    break;
                case 23001:
                    table = "task_note";
                    break;
                case 23002:
                    table = "websocket";
                    break;
                case 27000:
                    table = "everpen_data";
                    break;
                case 27001:
                    table = "everpen_notebook";
                    break;
                case 27002:
                    table = "everpen_notebook_page";
                    break;
                case 27003:
                    table = "everpen_dots";
                    break;
                // Keeps the default outbound_messages table and deletes the row whose id equals
                // path segment 1.
                case 220010:
                    guid = uri.getPathSegments().get(1);
                    having = "id=?";
                    break;
                // An unrecognised code throws IllegalArgumentException instead of returning 0,
                // unlike the case where the helper is missing.
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            // The path guid, if any, is bound ahead of the caller's selection arguments
            return db.delete(table, this.selectionBuilder.combineSelection(having, selection), DisplayUtils.combineArgs(guid, selectionArgs));
        }
    }
}
