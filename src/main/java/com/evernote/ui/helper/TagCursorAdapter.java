/*
 * Reads note rows from linked and business notebook URIs and answers per-position questions about
 * them: owning notebook guids, sharing and edit rights, and the note's tags. Position lookups go
 * through cursorFor, which picks a sub-list's cursor when children exist. Permission checks
 * combine the note restrictions in column 25 with the notebook privileges in the permissions
 * column that TagProjection appends. queryTags first works out which notebook guid the tags are
 * stored under, then queries the note's tags URI.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.provider.DataQueries;
import com.evernote.publicinterface.ProviderUris;

import app.ui.EnumConverter;
import app.account.NoteRestrictions;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;
import query.Converter;

public class TagCursorAdapter extends NoteCursorList {

    protected static final Logger2 log = Logger2.forClass(TagCursorAdapter.class);

    public TagCursorAdapter(@NonNull Account account) {
        super(account);
    }

    /**
     * Unlike the constructor taking subCursors, these set sort, filter and grouping directly on
     * the inherited fields.
     */
    public TagCursorAdapter(@NonNull Account account, int groupMode, @NonNull SortCriteria sortCriteria, ListFilter filter, boolean singleGroup) {
        super(account);
        this.sortCriteria = sortCriteria;
        this.singleGroup = singleGroup;
        this.filter = filter;
        this.groupMode = groupMode;
    }

    public TagCursorAdapter(@NonNull Account act, List<NoteCursorList> subCursors, int groupMode) {
        super(act, subCursors, groupMode);
    }

    public TagCursorAdapter(@NonNull Account act, int groupMode, @NonNull SortCriteria sortCriteria, ListFilter filter) {
        super(act);
        this.sortCriteria = sortCriteria;
        this.singleGroup = false;
        this.filter = filter;
        this.groupMode = groupMode;
    }

    /**
     * Falls back to this list's own cursor when no sub-list covers the position or its cursor is
     * null, and returns null when this.cursor is null too.
     */
    private Cursor cursorFor(int position) {
        Cursor cursor = null;
        if (children != null) {
            ListPosition posit = findSubHelper(position);
            if (posit != null) {
                cursor = posit.helper.cursor;
            }
        } else {
            cursor = this.cursor;
        }

        if (cursor == null) {
            cursor = this.cursor;
        }

        return cursor;
    }

    @Override
    public String getNotebookGuid(int position) {
        final Cursor cursor = cursorFor(position);
        // moveToFirst only confirms the cursor has rows; the column index comes from it, and the
        // value is read by position through getString.
        if (cursor != null && cursor.moveToFirst()) {
            return getString(position, cursor.getColumnIndex("linked_notebook_guid"));
        }
        return null;
    }

    @Override
    public int getHeaderOffset(int position) {
        final Cursor cursor = cursorFor(position);
        return getInt(position, cursor.getColumnIndex("permissions"));
    }

    @Override
    public boolean canShare(int position) {
        // Sharing is allowed when the note restrictions permit it, or else when the notebook
        // privileges do not forbid it; null restrictions leave the answer to the privileges alone.
        final NoteRestrictions noteRestrictions = EnumConverter.toNoteRestrictions(getInt(position, 25));
        boolean shareAllowed = (noteRestrictions != null && !noteRestrictions.isNoShare());
        return shareAllowed || !com.evernote.client.PrivilegeConverter.fromFlags(getHeaderOffset(position)).isNoShareNotes();
    }

    @Override
    public String getNotebookGuidAt(int position) {
        final Cursor cursor = cursorFor(position);
        return getString(position, cursor.getColumnIndex("notebook_guid"));
    }

    @Override
    public boolean canUpdateContent(int position) {
        final NoteRestrictions noteRestrictions = EnumConverter.toNoteRestrictions(getInt(position, 25));
        boolean updateContentAllowed = (noteRestrictions != null && !noteRestrictions.isNoUpdateContent());
        return updateContentAllowed || !com.evernote.client.PrivilegeConverter.fromFlags(getHeaderOffset(position)).isNoUpdateNotes();
    }

    /**
     * Appends three columns after the inherited NotebookProjection columns; with N inherited
     * columns, permissions is at N, linked_notebook_guid at N+1 and remote_notebooks.business_id
     * at N+2.
     */
    public static final class TagProjection extends NotebookProjection {
        public TagProjection() {
            int colCount = columns.length;
            String[] newColumns = new String[colCount + 3];
            System.arraycopy(columns, 0, newColumns, 0, colCount);
            newColumns[colCount] = "permissions";
            newColumns[colCount + 1] = "linked_notebook_guid";
            newColumns[colCount + 2] = "remote_notebooks.business_id";
            columns = newColumns;
        }
    }

    @Override
    protected Projection createProjection(@NonNull SortCriteria sortCriteria, ListFilter filter) {
        // Both branches build the same TagProjection, so every filter gets the appended columns.
        if (filter != null && filter instanceof NoteFilter && ((NoteFilter)filter).getType() == 1) {
            return new TagProjection();
        } else {
            return new TagProjection();
        }
    }

    @Override
    public boolean canUpdateTitle(int position) {
        final NoteRestrictions noteRestrictions = EnumConverter.toNoteRestrictions(getInt(position, 25));
        boolean updateTitleAllowed = (noteRestrictions != null && !noteRestrictions.isNoUpdateTitle());
        return updateTitleAllowed || !com.evernote.client.PrivilegeConverter.fromFlags(getHeaderOffset(position)).isNoUpdateNotes();
    }

    @Override
    public ArrayList<String> getTagsForNote(int position) {
        // Column 0 is passed as the note guid and the row's linked_notebook_guid as the tag scope.
        return queryTags(getString(position, 0), getNotebookGuid(position));
    }

    @Override
    public ArrayList<String> queryTags(String guid, final String linkedNotebookGuid) {
        // The tag scope is the linked notebook guid unless that notebook has the account's own
        // business id; a business id of 0 or less, no row, or any error keeps the linked guid.
        String notebookGuid;
        if (account != null) {
            int account_business_id = account.info().getBusinessId();
            int nbBusinessid = 0;
            Cursor c = null;
            try {
                c = account.getProvider()
                        .query(
                            ProviderUris.LinkedNotebookUris.buildLinkedNotebookUri(linkedNotebookGuid),
                            new String[]{"business_id"}, null, null, null);

                if (c != null && c.moveToFirst() && account_business_id > 0) {
                    nbBusinessid = c.getInt(0);

                    // A business notebook of the same account is looked up by the business id
                    if (account_business_id == nbBusinessid) {
                        // For example, account business id 42 and notebook business_id 42 give the
                        // scope "42".
                        notebookGuid = "" + nbBusinessid;
                    } else {
                        notebookGuid = linkedNotebookGuid;
                    }
                } else {
                    notebookGuid = linkedNotebookGuid;
                }
            } catch (Exception e) {
                log.error("getTags()::failed to retrieve business id", e);
                notebookGuid = linkedNotebookGuid;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else {
            notebookGuid = linkedNotebookGuid;
        }


        // appendEncodedPath inserts the guid without re-encoding it, giving notesUri/<guid>/tags.
        Uri uri = notesUri.buildUpon().appendEncodedPath(guid).appendPath("tags").build();
        log.debug("getTags Uri: " + uri, null);
        try {
            ArrayList<String> tags = new ArrayList<String>();
            DataQueries.queryUri(uri)
                    .projection("name")
                    .whereEquals("linked_notebook_guid", notebookGuid)
                    .sortOrder(" UPPER (name) COLLATE LOCALIZED ASC")
                    .forAccount(account)
                    .collectInto(Converter.STRING, tags);
            return tags;
        } catch (Exception e) {
            log.error("getTags()::failed to retrieve tags", e);
            return new ArrayList<String>(0);
        }
    }

    @Override
    public boolean loadAllUris(Uri selected) {
        projection = createProjection(getSortCriteria(), null);
        // Uses this adapter's own sort criteria and no filter; the result is true only when the
        // provider returned a cursor.
        cursor = queryInSegments(selected, ((NoteProjection) projection).columns, null, null, null, 0, 100000, 0);
        if (cursor != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void initUris() {
        // Points the inherited notesUri and resourcesUri at the linked-note and linked-resource
        // URIs; queryTags builds its tag URIs from notesUri.
        notesUri = ProviderUris.LinkedNoteUris.daldaRoUri;
        Uri tagUri = ProviderUris.LinkedTagUris.linkedTagsUri;
        resourcesUri = ProviderUris.LinkedResourceUris.linkedResourcesUri;

    }

    public static final Uri[] tagUris = new Uri[]{
            ProviderUris.LinkedNoteUris.daldaRoUri,
            ProviderUris.LinkedNoteUris.allDaldaRoUri,
            ProviderUris.LinkedNoteUris.allBusinessNotesUri
    };
}
