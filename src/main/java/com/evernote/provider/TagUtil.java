/*
 * Reads and changes the tag rows of one account's local SQLite store, for personal tags
 * (tags_table, note_tag) and for linked-notebook tags (linked_tags_table, linked_note_tag).
 * forAccount returns a DatabaseTagUtil bound to a valid account, or the shared NO_OP, whose
 * methods log a warning and return null, false or nothing. DatabaseTagUtil uses both the account's
 * provider helpers (queryHelper, updater, deleter) and the account's SQLiteDatabase directly. The
 * tree queries join one of the SQL constants at the bottom with an ORDER BY clause from
 * getSortOrder and hand the open cursor to a TagTreeCursor. The conflict helpers move note–tag
 * links from a local tag guid to a remote one before they remove the local tag row.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.Global2;
import com.evernote.util.HandwritingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import query.Converter;
import logging.Logger2;
import app.tagtree.TagTreeCursor;
import io.reactivex.Single;

/**
 * Has two implementations in this file: the private DatabaseTagUtil and the anonymous NO_OP.
 * forAccount picks between them, so callers see only the abstract methods declared further down.
 */
public abstract class TagUtil {

    /**
     * Static, so DatabaseTagUtil instances for every account and NO_OP all write to one logger
     * named after this class.
     */
    protected static final Logger2 LOG = new Logger2(TagUtil.class.getSimpleName(), null);

    /**
     * Result holder filled only by getLinkedNotebookInfo. notebookGuid is read from column 1 and
     * syncMode from column 2 of the provider's nbinfo query. An instance exists only when that
     * query returned a row.
     */
    public static class NotebookInfo {
        public int syncMode;
        public String notebookGuid;
    }

    /**
     * The validity check happens once, at creation: a valid account gets a new DatabaseTagUtil on
     * every call, and an invalid one gets the shared NO_OP. A caller that keeps the returned
     * object after the account changes state keeps whichever implementation it got.
     */
    public static TagUtil forAccount(@NonNull Account account) {
        if (account.isValid()) {
            return new DatabaseTagUtil(account);
        } else {
            return NO_OP;
        }
    }

    /**
     * Keeps only the account and asks it for a fresh query helper, updater, deleter or database on
     * each call, so no cursor or transaction outlives a single method. The synchronized methods
     * lock on this instance, and forAccount makes a new instance per call, so the lock only
     * serializes calls made on the same object.
     */
    private static class DatabaseTagUtil extends TagUtil {
        private Account account;

        DatabaseTagUtil(Account account) {
            this.account = account;
        }

        /**
         * Maps a sort code to the text that follows the ORDER BY every tree query ends with. Codes
         * 1 and 3 give the same name order; getAllTags and getAllTagsWithLinked also switch the
         * cursor to tree mode for 3. Code 2 orders by usage.
         */
        private static String getSortOrder(int sortOrder) {
            String ret;
            switch (sortOrder) {
                case 1:
                case 3:
                    // tname is the alias every tree query gives the tag name. UPPER with Android's
                    // LOCALIZED collation sorts names case-insensitively in the device locale, so
                    // "apple" and "Apple" end up side by side.
                    ret = "UPPER (tname) COLLATE LOCALIZED ASC";
                    break;
                case 2:
                    // note_count is the per-tag SUM of active notes computed in the queries, so
                    // the most-used tags come first.
                    ret = "note_count DESC";
                    break;
                default:
                    // Callers build their SQL before their try blocks, so an unknown code such as
                    // 0 throws before any cursor is opened or any transaction begins.
                    throw new RuntimeException("invalid sort filter");
            }
            return ret;
        }

        /**
         * Looks up one name column by guid in the linked-tag or the personal-tag provider URI,
         * depending on linkedTag. It returns the first row's name, or null when there is no row,
         * no cursor or any exception.
         */
        @Override
        public String getTagName(final String tagGuid, boolean linkedTag) {
            Cursor cursor = null;
            try {
                String tagName;
                if (linkedTag) {
                    ProviderQueryHelper helper = this.account.queryHelper();
                    cursor = helper.query(
                            ProviderUris.LinkedTagUris.linkedTagsUri,
                            new String[] {"name"},
                            "guid=?",
                            new String[] {tagGuid},
                            null);
                } else {
                    ProviderQueryHelper helper = this.account.queryHelper();
                    cursor = helper.query(
                            ProviderUris.TagUris.tagsUri,
                            new String[] {"name"},
                            "guid=?",
                            new String[] {tagGuid},
                            null
                    );
                }

                // A null cursor and an unknown guid both return null here; the finally block still
                // closes a non-null cursor.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }

                tagName = cursor.getString(0);
                return tagName;
            } catch (Exception ex) {
                TagUtil.LOG.error("Exception while querying for getTagName", ex);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Does no database work itself: it packs the account, the note guid and both tag lists
         * into an intent and queues it for EvernoteService. The change therefore happens later, on
         * that service's thread, after this method has returned.
         */
        @Override
        public void updateNoteTags(Context context, String note_guid, ArrayList<String> neu_tags, ArrayList<String> all_tags, String linkedNotebookGuid) {
            Intent intent = new Intent("com.obnevio.action.UPDATE_NOTE_TAGS");
            Global2.accountManager().putAccountInIntent(intent, this.account);
            intent.putExtra("guid", note_guid);
            // Extra names and argument names are paired exactly as written here: neu_tags goes
            // under "old_tag_list" and all_tags under "new_tag_list". Keep them in step with
            // whatever reads these extras.
            intent.putStringArrayListExtra("old_tag_list", neu_tags);
            intent.putStringArrayListExtra("new_tag_list", all_tags);
            // The linked-notebook extra is added only when a guid is given, so for a personal note
            // the key is absent rather than present with a null value.
            if (linkedNotebookGuid != null) {
                intent.putExtra("linked_notebook_guid", linkedNotebookGuid);
            }
            // Queued through the job-intent service, so the call returns at once and the work may
            // run after this object is gone.
            EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
        }

        /**
         * Reads the dirty column of the matching row from the linked or personal tag URI. A
         * missing row, a null cursor or any exception all yield false.
         */
        @Override
        public boolean isTagDirty(final String guid, boolean linked) {
            final String selectionClause = "guid=?";
            final String[] selectionArgs = new String[] {guid};

            int flag;
            Cursor cursor = null;
            try {
                if (linked) {
                    cursor = this.account.queryHelper().query(
                            ProviderUris.LinkedTagUris.linkedTagsUri,
                            new String[] {"dirty"},
                            selectionClause,
                            selectionArgs,
                            null
                    );
                } else {
                    cursor = this.account.queryHelper().query(
                            ProviderUris.TagUris.tagsUri,
                            new String[] {"dirty"},
                            selectionClause,
                            selectionArgs,
                            null
                    );
                }

                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }

                // Only the first row is read; the finally block below closes the cursor before the
                // value is compared.
                flag = cursor.getInt(0);
            } catch (Exception ex) {
                TagUtil.LOG.error("Exception while querying for dirty tag", ex);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Any positive value counts as dirty, e.g. 1 gives true and 0 gives false.
            return flag > 0;
        }

        /**
         * Removes a personal tag and every trace of it in one transaction, working on the raw
         * tables rather than the provider URIs. Exceptions propagate to the caller after the
         * transaction has ended.
         */
        @Override
        public void expungeTag(final String guid) throws Exception {
            final String whereClauseGuest = "guid=? ";
            final String whereClauseParent = "parent_guid=? ";
            final String[] whereArgsGuest = new String[] {guid};

            final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();
            database.beginTransaction();
            try {
                // Note links go first, so no note_tag row is left pointing at a tag that no longer
                // exists.
                database.delete("note_tag", "tag_guid=? ", whereArgsGuest);

                final ContentValues childrenTagsValues = new ContentValues();
                childrenTagsValues.put("parent_guid", (String) null);
                childrenTagsValues.put("dirty", true);
                // Child tags are detached rather than deleted: each row whose parent_guid is this
                // tag gets a null parent and is flagged dirty, as renameTag does for edited tags.
                database.update("tags_table", childrenTagsValues, whereClauseParent, whereArgsGuest);

                // The tag row itself is deleted last, after nothing refers to it as a note tag or
                // as a parent.
                database.delete("tags_table", whereClauseGuest, whereArgsGuest);
                // Without this call endTransaction rolls back all three statements. An exception
                // in any step skips it, so a partial expunge is never committed.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }

        /**
         * Returns false without writing when no tags_table row has this guid. Otherwise it sets
         * the new name, flags the row dirty and returns true.
         */
        @Override
        public boolean renameTag(final String tagGuid, final String newName) throws Exception {
            final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();

            final String[] projection = new String[] {"name"};
            final String selection = "guid=?";
            final String[] selectionArgs = new String[] {tagGuid};

            Cursor cursor = null;
            try {
                // This raw query only checks that the row exists; the selected name column is
                // never read.
                cursor = database.query(
                        "tags_table",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        null
                );
                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }

                ContentValues values = new ContentValues();
                values.put("dirty", true);
                values.put("name", newName);
                // The write goes through the account's updater on the tags URI, not through the
                // raw database used for the check, while the check cursor is still open until the
                // finally block.
                this.account.updater().update(ProviderUris.TagUris.tagsUri, values, selection, selectionArgs);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // True once the update call has returned; its row count is not examined.
            return true;
        }

        /**
         * Sets linked_notebook_guid on every linked_note_tag row of the note through the provider.
         * A note with no such rows is left unchanged, and a null guid is written as null.
         */
        @Override
        public void setNoteLinkedNotebook(String noteGuid, String linkedNotebookGuid) {
            String[] selectionArgs = new String[] {noteGuid};
            String selection = "note_guid=?";
            ContentValues values = new ContentValues();
            values.put("linked_notebook_guid", linkedNotebookGuid);
            this.account.updater().update(ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri, values, selection, selectionArgs);
        }

        /**
         * Merges a local personal tag into its remote twin. Example: note A has tags L and R, note
         * B has only L; step one deletes (A,L), step two turns (B,L) into (B,R), step three
         * deletes tag L. Afterwards both notes carry R exactly once.
         */
        @Override
        public void resolveLocalTagConflict(String localGuid, String remoteGuid) throws Exception {
            int deleted = 0;
            try {
                //DUPES first delete duplicate entries in the note_tag table
                {
                    // Removes the local-tag links of notes that already carry the remote tag, so
                    // the re-point that follows cannot create two identical note–tag pairs.
                    String matchingtags = "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)";
                    this.account.deleter().delete(ProviderUris.NoteTagUris.noteTagsUri, matchingtags, new String[]{localGuid, remoteGuid});
                }

                android.content.ContentValues values = new android.content.ContentValues();
                values.put("tag_guid", remoteGuid);
                // All remaining links to the local guid now point at the remote guid.
                int updated =  this.account.updater().update(ProviderUris.NoteTagUris.noteTagsUri,values, "tag_guid=?", new String[] {localGuid});

                // The local tag row goes last; the two counts are only logged.
                deleted = this.account.deleter().delete(ProviderUris.TagUris.tagsUri, "guid=?", new String[]{localGuid});
                TagUtil.LOG.info("tag conflict handled deleted = " + deleted + " updated = " + updated,null);
            } catch (Exception ex) {
                throw ex;
            }
        }

        /**
         * Same merge for linked-notebook tags. The link rows are handled as in
         * resolveLocalTagConflict. When isBusiness is false the local linked-tag rows are simply
         * deleted. When it is true, they are deleted if the remote tag already exists in
         * tagNotebookGuid, and otherwise rewritten in place to become the remote tag.
         */
        @Override
        public void resolveLinkedTagConflict(String localGuid, String remoteGuid, String tagNotebookGuid, final boolean isBusiness) throws Exception {
            try {
                //do the deletions and the update
                final Uri linkedNotetagUri = ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri;

                {
                    // Deletes local-tag links on notes that already carry the remote tag, so the
                    // re-point below leaves one link per note.
                    String matchingtags = "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)";
                    this.account.deleter().delete(linkedNotetagUri, matchingtags, new String[]{localGuid, remoteGuid});
                }

                android.content.ContentValues values = new android.content.ContentValues();
                values.put("tag_guid", remoteGuid);
                int updated =  this.account.updater().update(linkedNotetagUri ,values, "tag_guid=?", new String[] {localGuid});

                int deleted = 0;
                int rewrote = 0;
                if(isBusiness){
                    Cursor c = null;
                    try {
                        ProviderQueryHelper helper = this.account.queryHelper();
                        // Checks whether the remote guid already has a row in the given notebook;
                        // a null projection fetches every column, but only the presence of a row
                        // matters.
                        c = helper.query(
                                ProviderUris.LinkedTagUris.linkedTagsUri,
                                null,
                                "guid=? AND linked_notebook_guid=?",
                                new String[]{remoteGuid, tagNotebookGuid},
                                null
                        );
                        if (c != null && c.moveToFirst()) {
                            // Closing and nulling here keeps the outer finally from closing this
                            // cursor a second time.
                            c.close();
                            c = null;
                            // The remote tag is already present in that notebook, so every local
                            // row with the local guid is simply dropped.
                            deleted = this.account.deleter().delete(ProviderUris.LinkedTagUris.linkedTagsUri, "guid=?", new String[] {localGuid});
                        } else {
                            if (c != null) {
                                c.close();
                            }
                            String remoteTagParent = null;
                            int usn = 0;
                            try {
                                c = null;
                                // Reads usn and parent from the first row with the remote guid in
                                // any notebook. If there is none, usn stays 0 and the parent stays
                                // null.
                                c = this.account.queryHelper().query(
                                        ProviderUris.LinkedTagUris.linkedTagsUri,
                                        new String[] {"usn", "parent_guid"},
                                        "guid = ?",
                                        new String[] {remoteGuid},
                                        null
                                );
                                if (c != null && c.moveToFirst()) {
                                    usn = c.getInt(0);
                                    remoteTagParent = c.getString(1);
                                }
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }

                            // give the local tag the remote tag's guid, marked as clean
                            values.clear();
                            values.put("guid", remoteGuid);
                            values.put("dirty", 0);
                            values.put("parent_guid", remoteTagParent);
                            values.put("usn", usn);
                            // Turns the local rows into the remote tag in place: new guid, the
                            // remote usn and parent, and dirty 0 so they count as clean. Only the
                            // number of rewritten rows is kept, for the log line.
                            rewrote = this.account.updater().update(ProviderUris.LinkedTagUris.linkedTagsUri, values, "guid=?", new String[]{localGuid});
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }else{
                    // Non-business case: no rewrite is attempted, and every linked-tag row with
                    // the local guid is deleted.
                    deleted = this.account.deleter().delete(ProviderUris.LinkedTagUris.linkedTagsUri, "guid=?", new String[]{localGuid});
                }

                TagUtil.LOG.info("tag conflict handled deleted = " + deleted + " updated = " + updated + " rewrote = "+rewrote,null);
            } catch (Exception ex) {
                throw ex;
            }
        }


        /**
         * Tests for a row whose name equals the given text, using = rather than LIKE, in the
         * linked or personal tag table chosen by the flag. Query errors propagate to the caller.
         */
        @Override
        public synchronized boolean tagExists(String name, boolean linked) throws Exception {
            SQLiteDatabase database = this.account.databaseHelper().getReadableDatabase();
            Cursor cursor = null;
            // Raw table names are used because this method queries the readable database directly
            // instead of going through a provider URI.
            String table = linked ? "linked_tags_table" : "tags_table";
            try {
                cursor = database.query(
                        table,
                        new String[] {"name"},
                        "name=?",
                        new String[] {name},
                        null,
                        null,
                        null
                );
                if(cursor == null || !cursor.moveToFirst()){
                    return false;
                }
            } finally{
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        }

        /**
         * Deletes a linked tag only when no linked_note_tag row still uses it. With isBusiness the
         * check and the delete span all linked notebooks; otherwise both are limited to the given
         * notebook guid.
         */
        @Override
        public void expungeUnusedLinkedTag(final String guid, final String linkedNoteguid, final boolean isBusiness) {
            boolean shouldExpunge;
            Cursor cursor = null;
            try {
                if (isBusiness) {
                    final String selectionClause = "tag_guid = ?";
                    cursor = this.account.queryHelper().query(
                                    ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                                    new String[]{"tag_guid"},
                                    selectionClause,
                                    new String[]{guid},
                                    null);
                    // A null cursor counts as no references, so the tag is deleted in that case as
                    // well.
                    shouldExpunge = cursor == null || !cursor.moveToFirst();

                } else {
                    final String selectionClause = "tag_guid = ? AND linked_notebook_guid = ?";
                    cursor = this.account.queryHelper().query(
                            ProviderUris.LinkedNoteTagUris.linkedNoteTagsUri,
                            new String[]{"tag_guid"},
                            selectionClause,
                            new String[]{guid, linkedNoteguid},
                            null
                    );

                    // Only links inside this linked notebook count, so a tag still used in another
                    // notebook is removed here.
                    shouldExpunge = cursor == null || !cursor.moveToFirst();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The decision is made after the cursor is closed, so the delete never runs while the
            // check cursor is open.
            if (shouldExpunge) {
                LOG.debug("linked tag " + guid + " not in use, deleting...", null);
                if(isBusiness){
                    this.account.deleter().delete( ProviderUris.LinkedTagUris.linkedTagsUri, "guid = ?", new String[]{guid});
                }else{
                    // Deletes only this notebook's copy of the tag; rows with the same guid in
                    // other notebooks stay.
                    this.account.deleter().delete( ProviderUris.LinkedTagUris.linkedTagsUri, "guid = ? AND linked_notebook_guid = ?", new String[]{guid, linkedNoteguid});
                }
            } else {
                LOG.debug("linked tag " + guid + " still referenced, not deleting...", null);
            }
        }

        /**
         * Deletes a personal tag only when no note_tag row refers to it. A null cursor counts as
         * unused. The tag's own child tags are not examined.
         */
        @Override
        public void expungeUnusedTag(final String guid) {
            boolean shouldExpunge;

            Cursor cursor = null;
            try {
                cursor = this.account.queryHelper().query(
                        ProviderUris.NoteTagUris.noteTagsUri,
                        new String[] {"tag_guid"},
                        "tag_guid = ?",
                        new String[] {guid},
                        null
                );

                shouldExpunge = cursor == null || !cursor.moveToFirst();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (shouldExpunge) {
                LOG.debug("tag " + guid + " not in use, deleting...", null);
                this.account.deleter().delete(ProviderUris.TagUris.tagsUri, "guid = ?", new String[]{guid});
            } else {
                LOG.debug("tag " + guid + " still referenced, not deleting...", null);
            }
        }

        /**
         * Finds the guid of a clean personal tag (dirty 0 or NULL) whose name equals the argument,
         * ignoring case. The name must be non-empty: substring(0, 1) throws on an empty string,
         * and nothing here catches that.
         */
        @Override
        public String findTagGuidByName(final String name) {
            String ret = null;
            final String checkName = name.toLowerCase();
            Cursor cursor = null;

            try {
                // SQL narrows rows by first letter only. For "Work" the args are "w%", "W%" and
                // "0", so "WORK" and "wallet" both come back, and the loop below keeps only
                // full-name matches. A dirty tag with the same name is never found.
                final String whereClause = "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)";
                final String[] whereArgs = new String[] {
                        (name.substring(0, 1) + "%").toLowerCase(),
                        (name.substring(0, 1) + "%").toUpperCase(),
                        "0"
                };
                cursor = this.account.queryHelper().query(
                        ProviderUris.TagUris.tagsUri,
                        new String[] {"guid", "name"},
                        whereClause,
                        whereArgs,
                        null
                );

                // The first full case-insensitive match in cursor order wins; no sort order is
                // requested, so with duplicate names the choice is left to the database.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final String tagName = cursor.getString(1);
                        if (tagName.toLowerCase().equals(checkName)) {
                            ret = cursor.getString(0);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return ret;
        }

        /**
         * Linked-tag counterpart of findTagGuidByName, for clean rows only. With isBusiness it
         * searches the business-tags URI without a notebook filter; otherwise it searches the
         * linked-tags URI within linkedNotebookGuid. It returns null on no match or any exception.
         */
        @Override
        public String findCleanLinkedTagGuid(final String name, final String linkedNotebookGuid, final boolean isBusiness) {
            final String checkName = name.toLowerCase();
            Cursor cursor = null;
            try {
                final String[] selects = new String[]{"linked_tags_table.guid", "linked_tags_table.name"};
                final String whereClause = "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)";

                String whereArgs[];
                if (isBusiness) {
                    whereArgs = new String[]{
                            (name.substring(0, 1) + "%").toLowerCase(),
                            (name.substring(0, 1) + "%").toUpperCase(),
                            "0"
                    };
                    // Three arguments, matching the three placeholders of the shared where clause.
                    cursor = this.account.queryHelper().query(
                            ProviderUris.BusinessTagUris.businessTagsUri,
                            selects,
                            whereClause,
                            whereArgs,
                            null
                    );
                } else {
                    whereArgs = new String[]{
                            (name.substring(0, 1) + "%").toLowerCase(),
                            (name.substring(0, 1) + "%").toUpperCase(),
                            "0",
                            linkedNotebookGuid
                    };
                    // The notebook condition is appended to the shared clause, and the notebook
                    // guid is the fourth argument; clause and array must stay in step.
                    cursor = this.account.queryHelper().query(
                            ProviderUris.LinkedTagUris.linkedTagsUri,
                            selects,
                            whereClause + " AND linked_notebook_guid=?",
                            whereArgs,
                            null
                    );
                }

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Lowercases both sides, so "Team" matches a stored "TEAM"; the first
                        // match ends the method, and the finally block still closes the cursor.
                        final String tagName = cursor.getString(1).toLowerCase();
                        if (tagName.equals(checkName)) {
                            return cursor.getString(0);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                // An exception, including the one substring throws for an empty name, is logged
                // here and the method falls through to return null.
                LOG.error("exception while checking if a clean linked tag exists", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Despite the name, this runs LINKED_TAGS_QUERY: linked tags from remote notebooks with
         * sync_mode 1 or 2 and business_id equal to the account's. It always returns a
         * TagTreeCursor, never null; on an empty result no cursor is set on it.
         */
        @Override
        public synchronized TagTreeCursor getAllTags(final int sortOrder) throws Exception {
            // The single placeholder in LINKED_TAGS_QUERY is business_id, bound as text from the
            // account's business id.
            final String[] selectArgs = new String[] {String.valueOf(this.account.info().getBusinessId())};

            final TagTreeCursor ret = new TagTreeCursor(1);

            Cursor cursor = null;
            final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();

            final StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(LINKED_TAGS_QUERY);
            sqlBuilder.append(getSortOrder(sortOrder));

            try {
                // The transaction only brackets the read. Nothing is written, so ending it without
                // marking success discards nothing.
                database.beginTransaction();
                cursor = database.rawQuery(sqlBuilder.toString(), selectArgs);

                if (cursor != null && cursor.moveToFirst()) {
                    // On success the open cursor is handed to the TagTreeCursor, which from then
                    // on owns and closes it. The offset passed is the row count.
                    ret.setOffset(cursor.getCount());
                    ret.setCursor(cursor);
                    // Only sortOrder 3 switches on tree mode; 1 gives the same name order as a
                    // flat list.
                    if (sortOrder == 3) {
                        ret.setTreeMode(true);
                    }
                } else {
                    // With no rows the cursor is closed here, because it is not passed on.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                // On failure the cursor is closed before rethrowing; the finally block still ends
                // the transaction.
                if (cursor != null) {
                    cursor.close();
                }
                throw ex;
            } finally {
                database.endTransaction();
            }

            return ret;
        }

        /**
         * Runs ALL_TAGS_QUERY: every personal tag plus linked tags from the other notebooks,
         * sorted together. Ownership of the cursor, the empty-result handling and tree mode for
         * sortOrder 3 follow getAllTags.
         */
        @Override
        public synchronized TagTreeCursor getAllTagsWithLinked(final int sortOrder) throws Exception {
            // One placeholder here as well, used in the linked half of the union as business_id !=
            // ?.
            final String[] allTagsSelectArgs = new String[] {String.valueOf(this.account.info().getBusinessId())};

            final TagTreeCursor ret = new TagTreeCursor(2);

            Cursor cursor = null;
            final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();

            final StringBuilder allTagsSqlBuilder = new StringBuilder();
            allTagsSqlBuilder.append(ALL_TAGS_QUERY);
            allTagsSqlBuilder.append(getSortOrder(sortOrder));

            try {
                database.beginTransaction();
                cursor = database.rawQuery(allTagsSqlBuilder.toString(), allTagsSelectArgs);

                if (cursor != null && cursor.moveToFirst()) {
                    ret.setOffset(cursor.getCount());
                    ret.setCursor(cursor);
                    if (sortOrder == 3) {
                        ret.setTreeMode(true);
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                if (cursor != null) {
                    cursor.close();
                }
                throw ex;
            } finally {
                database.endTransaction();
            }

            return ret;
        }

        /**
         * Searches tag names with LIKE. force_link_join restricts the search to the account's own
         * linked tags, as getAllTags does; otherwise it covers personal tags and other linked
         * tags, as getAllTagsWithLinked does. No transaction is opened, and tree mode is never
         * set.
         */
        @Override
        @Nullable
        public synchronized TagTreeCursor searchTags(@NonNull String query, final int sortOrder, final boolean force_link_join, final boolean exact) throws Exception {
            String checkQuery;

            if (exact) {
                // Exact mode adds no wildcards, so the pattern must match the whole name; the
                // queries declare backslash as the LIKE escape character.
                checkQuery = HandwritingUtils.escapeLike(query);
            } else {
                // Each space becomes a wildcard and the pattern is wrapped, e.g. "red car" becomes
                // "%red%car%", which matches "shared carpool".
                checkQuery = HandwritingUtils.escapeLike(query).replaceAll(" ", "%");
                checkQuery = "%" + checkQuery + "%";
            }
            final String accountArg = String.valueOf(this.account.info().getBusinessId());

            final String[] query_arg;
            // Arguments must follow placeholder order: LINKED_TAGS_LIKE_QUERY binds business_id
            // then the pattern; ALL_TAGS_LIKE_QUERY binds the pattern for personal tags, then
            // business_id, then the pattern again for linked tags.
            if(force_link_join){
                query_arg = new String[] {accountArg, checkQuery};
            } else {
                query_arg = new String[] {checkQuery, accountArg, checkQuery};
            }

            StringBuilder sqlBuilder = new StringBuilder();
            if(force_link_join){
                sqlBuilder.append(LINKED_TAGS_LIKE_QUERY);
            } else {
                sqlBuilder.append(ALL_TAGS_LIKE_QUERY);
            }
            sqlBuilder.append(getSortOrder(sortOrder));

            final TagTreeCursor ret = new TagTreeCursor(3);

            Cursor cursor = null;
            final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();

            try {
                cursor = database.rawQuery(sqlBuilder.toString(), query_arg);

                if (cursor != null && cursor.moveToFirst()) {
                    ret.setOffset(cursor.getCount());
                    ret.setCursor(cursor);
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception ex) {
                if (cursor != null) {
                    cursor.close();
                }
                throw ex;
            }

            return ret;
        }

        /**
         * Given tag guids, lists the linked tags found on active linked notes that carry every one
         * of them. For {A, B}, notes tagged with both A and B are found, and every tag on those
         * notes is returned with its count. An empty collection falls back to getAllTags; the
         * monitor is reentrant, so the nested synchronized call does not block.
         */
        @Override
        public synchronized TagTreeCursor getLinkedTagsForGuids(final Collection<String> tags, final int sortOrder) throws Exception {
            if (tags.isEmpty()) {
                return getAllTags(sortOrder);
            } else {
                String[] selectArgs = new String[tags.size()];

                final TagTreeCursor ret = new TagTreeCursor(4);

                final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();

                final StringBuilder filteredSqlBuilder = new StringBuilder();
                // LINKED_TAGS_QUERY contains an "ORDER BY" at the end which would prevent chaining additional clauses;
                // so we just use LINKED_TAGS_BASE which does not include that:
                filteredSqlBuilder.append(LINKED_TAGS_BASE);
                // Unlike LINKED_TAGS_QUERY, this base has no business_id placeholder, so
                // selectArgs holds only tag guids.
                filteredSqlBuilder.append(" AND linked_notes.is_active=1");
                int i = 0;
                // One IN-subquery per guid, joined with AND, so a note qualifies only if it has
                // all the tags; selectArgs fills in the same order as the placeholders.
                for (String tag : tags) {
                    filteredSqlBuilder.append(" AND ");
                    filteredSqlBuilder.append(LINKED_NOTE_TAG_FILTER);
                    selectArgs[i++] = tag;
                }
                // Tree mode is never set on this result, even for sortOrder 3.
                filteredSqlBuilder.append(" GROUP BY linked_note_tag.tag_guid");
                filteredSqlBuilder.append(" ORDER BY ");
                filteredSqlBuilder.append(getSortOrder(sortOrder));

                Cursor cursor = null;

                try {
                    database.beginTransaction();
                    cursor = database.rawQuery(filteredSqlBuilder.toString(), selectArgs);

                    if (cursor != null && cursor.moveToFirst()) {
                        ret.setOffset(cursor.getCount());
                        ret.setCursor(cursor);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // no note carries all of the given tags, so fall back to the given tags themselves
                        filteredSqlBuilder.setLength(0);
                        // LINKED_TAGS_QUERY contains an "ORDER BY" at the end which would prevent chaining additional clauses;
                        // so we just use LINKED_TAGS_BASE which does not include that:
                        filteredSqlBuilder.append(LINKED_TAGS_BASE);
                        // Fallback when no note carries all the tags: list the given tags
                        // themselves. The OR chain gets one placeholder per guid, so the
                        // selectArgs array filled above fits it unchanged.
                        filteredSqlBuilder.append(" AND (linked_note_tag.tag_guid=?");
                        Iterator<String> iter = tags.iterator();
                        // The first element was already covered by the opening "=?"; the
                        // collection is non-empty here, so this call cannot run out of elements.
                        iter.next();
                        while (iter.hasNext()) {
                            filteredSqlBuilder.append(" OR linked_note_tag.tag_guid=?");
                            iter.next();
                        }
                        filteredSqlBuilder.append(") GROUP BY linked_note_tag.tag_guid");
                        filteredSqlBuilder.append(" ORDER BY ");
                        filteredSqlBuilder.append(getSortOrder(sortOrder));

                        // The second cursor replaces the first, which was closed above; the same
                        // handling of ownership and empty results applies.
                        cursor = database.rawQuery(filteredSqlBuilder.toString(), selectArgs);

                        if (cursor != null && cursor.moveToFirst()) {
                            ret.setOffset(cursor.getCount());
                            ret.setCursor(cursor);
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                } catch (Exception ex) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw ex;
                } finally {
                    database.endTransaction();
                }
                return ret;
            }
        }

        /**
         * Personal-tag counterpart of getLinkedTagsForGuids: tags on active notes that carry every
         * given guid, otherwise the given tags themselves. An empty collection falls back to
         * getAllTagsWithLinked, so that case also includes linked tags.
         */
        @Override
        public synchronized TagTreeCursor getTagsForGuids(final Collection<String> guids, final int sortOrder) throws Exception {
            if (guids.isEmpty()) {
                return getAllTagsWithLinked(sortOrder);
            } else {
                String[] selectArgs = new String[guids.size()];

                final TagTreeCursor ret = new TagTreeCursor(4);

                final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();

                final StringBuilder filteredSqlBuilder = new StringBuilder();
                filteredSqlBuilder.append(tagsQueryPrefix());
                // The prefix has no WHERE clause, so one is opened here; each filter below is
                // ANDed onto it.
                filteredSqlBuilder.append(" WHERE notes.is_active=1");
                int i = 0;
                // Adds one subquery per guid, bound in iteration order, so the placeholders and
                // selectArgs stay aligned.
                for (String guid : guids) {
                    filteredSqlBuilder.append(" AND ");
                    filteredSqlBuilder.append(NOTE_TAG_FILTER);
                    selectArgs[i++] = guid;
                }
                filteredSqlBuilder.append(" GROUP BY tags_table.guid");
                filteredSqlBuilder.append(" ORDER BY ");
                filteredSqlBuilder.append(getSortOrder(sortOrder));

                Cursor cursor = null;

                try {
                    database.beginTransaction();
                    cursor = database.rawQuery(filteredSqlBuilder.toString(), selectArgs);

                    if (cursor != null && cursor.moveToFirst()) {
                        ret.setOffset(cursor.getCount());
                        ret.setCursor(cursor);
                    } else {
                        if (cursor != null) {
                            cursor.close();
                        }
                        // no note carries all of the given tags, so fall back to the given tags themselves
                        filteredSqlBuilder.setLength(0);
                        filteredSqlBuilder.append(tagsQueryPrefix());
                        // Fallback lists the given tags by guid. Since the prefix LEFT JOINs
                        // notes, a tag with no notes still appears, with note_count 0.
                        filteredSqlBuilder.append(" WHERE tags_table.guid=?");
                        Iterator<String> iter = guids.iterator();
                        iter.next();
                        while (iter.hasNext()) {
                            filteredSqlBuilder.append(" OR tags_table.guid=?");
                            iter.next();
                        }
                        filteredSqlBuilder.append(" GROUP BY tags_table.guid");
                        filteredSqlBuilder.append(" ORDER BY ");
                        filteredSqlBuilder.append(getSortOrder(sortOrder));

                        // Reuses selectArgs, which has exactly one entry per "=?" in the OR chain.
                        cursor = database.rawQuery(filteredSqlBuilder.toString(), selectArgs);

                        if (cursor != null && cursor.moveToFirst()) {
                            ret.setOffset(cursor.getCount());
                            ret.setCursor(cursor);
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                } catch (Exception ex) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw ex;
                } finally {
                    database.endTransaction();
                }
                return ret;
            }
        }

        /**
         * Queries the linked-tags URI with "nbinfo" appended and a null projection, so the
         * provider decides the column layout. Column 1 is taken as the notebook guid and column 2
         * as the sync mode. Returns null when no row matches.
         */
        @Override
        public NotebookInfo getLinkedNotebookInfo(final String linked_tag_guid) {
            final Uri uri = ProviderUris.LinkedTagUris.linkedTagsUri.buildUpon().appendEncodedPath("nbinfo").build();
            final String selection = "linked_tags_table.guid=?";
            final String[] selectionArgs = new String[] {linked_tag_guid};

            Cursor cursor = null;

            try {
                cursor = this.account.queryHelper().query(uri, null, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final NotebookInfo ret = new NotebookInfo();
                    //just grab the notebook guid and sync mode
                    ret.notebookGuid = cursor.getString(1);
                    ret.syncMode = cursor.getInt(2);
                    return ret;
                }
            } finally {
                if (cursor != null) {
                    try {
                        // Errors while closing are ignored, so they neither replace the returned
                        // value nor surface to the caller.
                        cursor.close();
                    } catch (Exception ex) {
                    }
                }
            }

            return null;
        }

        /**
         * Counts every row of the chosen table with count(*) and no filter, off the calling
         * thread. first(0) gives a Single that emits 0 if the query yields nothing.
         */
        @NonNull
        @Override
        public Single<Integer> getTagCount(boolean linked) {
            String table = linked ? "linked_tags_table" : "tags_table";

            return DataQueries.queryTable(table)
                    .projection("count(*)")
                    .executeAsync(account, Converter.INTEGER)
                    .first(0);
        }

        /**
         * Returns the tag guids linked to a note, from note_tag or linked_note_tag. It returns
         * null, not an empty list, when the note has no tags or anything fails; every Throwable is
         * logged and swallowed.
         */
        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
            List<String> list = null;
            try {
                final SQLiteDatabase database = this.account.databaseHelper().getWritableDatabase();
                Cursor cursor;
                if (!linked) {
                    cursor = database.query("note_tag",
                            new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid}, null, null, null);
                } else {
                    cursor = database.query("linked_note_tag",
                            new String[]{"tag_guid"}, "note_guid=?", new String[]{noteGuid}, null, null, null);
                }
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // The list is created only once a row exists, which is why the no-tag
                            // case ends with null.
                            list = new ArrayList<>();
                            do {
                                list.add(cursor.getString(0));
                            } while (cursor.moveToNext());
                            return list;
                        }
                    } finally {
                        try {
                            cursor.close();
                        } catch (Throwable e) {
                            // A failure while closing is only logged; a list already built is
                            // still returned.
                            LOG.error(e, null);
                        }
                    }
                }
            }catch (Throwable throwable){
                LOG.error(throwable, null);
            }
            return list;
        }
    }
    /**
     * Implementations return null for an unknown guid instead of throwing.
     */
    public abstract String getTagName(final String tagGuid, final boolean isLinkedTag);

    public abstract void updateNoteTags(Context context, String note_guid, ArrayList<String> neu_tags, ArrayList<String> all_tags, String linkedNotebookGuid);

    /**
     * False means clean, missing or unreadable; the database implementation does not tell these
     * apart.
     */
    public abstract boolean isTagDirty(final String guid, boolean linked);

    public abstract void expungeTag(final String guid) throws Exception;

    public abstract boolean renameTag(final String tagGuid, final String newName) throws Exception;

    public abstract void setNoteLinkedNotebook(final String noteGuid, final String linkedNotebookGuid);

    /**
     * Callers must pass both guids; the database implementation removes the local tag after moving
     * its links to the remote one.
     */
    public abstract void resolveLocalTagConflict(String localGuid, String remoteGuid) throws Exception;

    public abstract void resolveLinkedTagConflict(String localGuid, String remoteGuid, String tagNotebookGuid, boolean isBusiness) throws Exception;

    public abstract boolean tagExists(String name, boolean linked) throws Exception;

    public abstract void expungeUnusedLinkedTag(final String guid, final String linkedNoteguid, final boolean isBusiness);

    public abstract void expungeUnusedTag(final String guid);

    public abstract String findTagGuidByName(final String name);

    public abstract String findCleanLinkedTagGuid(final String name, final String linkedNotebookGuid, final boolean isBusiness);

    /**
     * The database implementation never returns null, but NO_OP does, so callers that may hold
     * NO_OP must check for null.
     */
    public abstract TagTreeCursor getAllTags(final int sortOrder) throws Exception;

    @Nullable
    public abstract TagTreeCursor searchTags(@NonNull String query, final int sortOrder, final boolean force_link_join, final boolean exact) throws Exception;

    /**
     * An empty collection is valid and means no filter.
     */
    public abstract TagTreeCursor getLinkedTagsForGuids(final Collection<String> tags, final int sortOrder) throws Exception;

    public abstract TagTreeCursor getTagsForGuids(final Collection<String> tags, final int sortOrder) throws Exception;

    public abstract NotebookInfo getLinkedNotebookInfo(final String linked_tag_guid);

    public abstract TagTreeCursor getAllTagsWithLinked(final int sortOrder) throws Exception;

    @NonNull
    public abstract Single<Integer> getTagCount(boolean linked);

    /**
     * Null, not an empty list, stands for no tags in both implementations.
     */
    public abstract List<String> getTagGuidsForNote(String noteGuid, boolean linked);

    /**
     * Package-level access to the personal-tag SELECT; it ends after its joins, so callers append
     * their own WHERE, GROUP BY and ORDER BY.
     */
    static String tagsQueryPrefix() {
        return TAGS_QUERY_PREFIX;
    }

    /**
     * Linked tags of the account's own notebooks, tag_type 3. The inner SELECT groups
     * linked_tags_table by guid so each tag joins once even if its guid has several rows. The
     * trailing "ORDER BY " expects getSortOrder's text to be appended. The query starts from
     * linked_note_tag, so a tag without links never appears.
     */
    private static final String LINKED_TAGS_QUERY =
            "SELECT 3 AS tag_type,"
                    + " t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\","
                    + " remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=? AND t.guid IS NOT NULL"
                    + " GROUP BY linked_note_tag.tag_guid"
                    + " ORDER BY ";


    /**
     * LINKED_TAGS_QUERY plus a name filter; the pattern is the second placeholder, after
     * business_id. WHERE uses the tname alias, which SQLite accepts.
     */
    private static final String LINKED_TAGS_LIKE_QUERY =
            "SELECT 3 AS tag_type,"
                    + " t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\","
                    + " remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id=? AND t.guid IS NOT NULL AND"
                    + " tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY linked_note_tag.tag_guid "
                    + " ORDER BY ";


    /**
     * Union of personal tags (tag_type 1) and linked tags (tag_type 2). The LEFT JOINs give a
     * personal tag with no notes a NULL is_active, which the CASE counts as 0. The outer SELECT
     * lets one ORDER BY sort both halves. A NULL business_id fails business_id != ?, so such rows
     * qualify only through the first branch.
     */
    private static final String ALL_TAGS_QUERY =
            "SELECT * from ("
                    + " SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + " NULL AS nb_guid"
                    + " FROM tags_table"
                    + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid"
                    + " GROUP BY tags_table.guid"
                    + " UNION ALL "
                    + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\","
                    + " remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE (remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id IS NULL AND t.guid IS NOT NULL)"
                    + " OR (remote_notebooks.business_id!= ? AND t.guid IS NOT NULL)"
                    + " GROUP BY linked_note_tag.tag_guid"
                    + " ) ORDER BY ";

    /**
     * ALL_TAGS_QUERY with a name filter in each half, so the pattern is bound twice. Here the
     * sync_mode condition applies to both business_id cases.
     */
    private static final String ALL_TAGS_LIKE_QUERY =
            "SELECT * from ("
                    + " SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
                    + " NULL AS nb_guid"
                    + " FROM tags_table"
                    + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
                    + " LEFT JOIN notes ON notes.guid=note_guid"
                    + " WHERE tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY tags_table.guid"
                    + " UNION ALL "
                    + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid, "
                    + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\","
                    + " remote_notebooks.notebook_guid"
                    + " FROM linked_note_tag"
                    + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
                    + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + " WHERE remote_notebooks.sync_mode IN(2,1) AND (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id!= ?) AND t.guid IS NOT NULL "
                    + " AND tname LIKE ? ESCAPE '\\'"
                    + " GROUP BY linked_note_tag.tag_guid"
                    + " ) ORDER BY ";

    /**
     * Shared by getTagsForGuids for both its queries; it has no WHERE or GROUP BY, and the caller
     * must add GROUP BY tags_table.guid so the SUM counts per tag.
     */
    private static final String TAGS_QUERY_PREFIX =
            "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid, "
            + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
            + " NULL AS nb_guid"
            + " FROM tags_table"
            + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
            + " LEFT JOIN notes ON notes.guid=note_guid";

    /**
     * One copy is ANDed per requested guid; the alias keeps the subquery's note_tag separate from
     * the outer one.
     */
    private static final String NOTE_TAG_FILTER =
            "note_tag.note_guid IN ("
            + " SELECT sub_note_tag.note_guid FROM note_tag AS sub_note_tag "
            + " WHERE sub_note_tag.tag_guid=?"
            + " )";

    /**
     * The WHERE clause is already open here, so callers continue it with " AND ..."; there is no
     * business_id placeholder.
     */
    private static final String LINKED_TAGS_BASE =
            "SELECT 3 AS tag_type,"
            + " t.name as tname,t.guid AS \"guid\", t.parent_guid, "
            + " SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\","
            + " remote_notebooks.notebook_guid"
            + " FROM linked_note_tag"
            + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
            + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
            + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
            + " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL";


    /**
     * Linked counterpart of NOTE_TAG_FILTER, with the same one-placeholder-per-copy rule.
     */
    private static final String LINKED_NOTE_TAG_FILTER =
            "linked_note_tag.note_guid IN ("
            + " SELECT sub_note_tag.note_guid FROM linked_note_tag AS sub_note_tag "
            + " WHERE sub_note_tag.tag_guid=?"
            + " )";

    /**
     * Returned by forAccount for invalid accounts and shared by all of them. Its methods write
     * nothing; apart from getTagCount, each logs a warning and returns null, false or nothing.
     */
    private static final TagUtil NO_OP = new TagUtil() {

        @Override
        public String getTagName(String tagGuid, boolean isLinkedTag) {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public void updateNoteTags(Context context, String note_guid, ArrayList<String> neu_tags, ArrayList<String> all_tags, String linkedNotebookGuid) {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public boolean isTagDirty(String guid, boolean linked) {
            LOG.warn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void expungeTag(String guid) throws Exception {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public boolean renameTag(String tagGuid, String newName) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void setNoteLinkedNotebook(String noteGuid, String linkedNotebookGuid) {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public void resolveLocalTagConflict(String localGuid, String remoteGuid) throws Exception {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public void resolveLinkedTagConflict(String localGuid, String remoteGuid, String tagNotebookGuid, boolean isBusiness) throws Exception {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public boolean tagExists(String name, boolean linked) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return false;
        }

        @Override
        public void expungeUnusedLinkedTag(String guid, String linkedNoteguid, boolean isBusiness) {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public void expungeUnusedTag(String guid) {
            LOG.warn("Called on no-op tag util", null);
        }

        @Override
        public String findTagGuidByName(String name) {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public String findCleanLinkedTagGuid(String name, String linkedNotebookGuid, boolean isBusiness) {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        // Unlike the database implementation, this returns null, so tree-cursor callers need a
        // null check.
        @Override
        public TagTreeCursor getAllTags(int sortOrder) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Nullable
        @Override
        public TagTreeCursor searchTags(@NonNull String query, int sortOrder, boolean force_link_join, boolean exact) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor getLinkedTagsForGuids(Collection<String> tags, int sortOrder) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor getTagsForGuids(Collection<String> tags, int sortOrder) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public NotebookInfo getLinkedNotebookInfo(String linked_tag_guid) {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        @Override
        public TagTreeCursor getAllTagsWithLinked(int sortOrder) throws Exception {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }

        // The only method here that does not log; it emits a count of 0, so count observers still
        // get a value.
        @NonNull
        @Override
        public Single<Integer> getTagCount(boolean linked) {
            return Single.just(0);
        }

        // Null matches what the database implementation returns when a note has no tags.
        @Override
        public List<String> getTagGuidsForNote(String noteGuid, boolean linked) {
            LOG.warn("Called on no-op tag util", null);
            return null;
        }
    };
}
