/*
 * Queries the account's content provider for the notes a list widget shows. getCursor chooses the
 * source URI, column projection and sort order from the widget list type and from whether business
 * notes are wanted. For saved searches it first reads the stored query text and turns it into a
 * search URI. isReminderSetForNote checks whether one note has an open reminder. Both methods log
 * a failed query and return null or false instead of throwing.
 */
package com.evernote.widget;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.OfflineSearchUtil;

import app.provider.uri.EmptyCursors;
import logging.Logger2;

public class ListWidgetUtils { 

    private static final Logger2 log = Logger2.forClass(ListWidgetUtils.class);

    /**
     * Column projections for the note cursors. Business lists use the table-qualified
     * LINKED_NOTE_COLUMNS, except recently viewed lists.
     */
    public static class ListProjection {
        protected static final String[] NOTE_COLUMNS = new String[] {
                "guid",
                "title",
                "task_due_date",
                "task_complete_date",
                "task_date",
                "updated",
                "created",
                "content_class"
        };

        // A different set of projections is needed here because cursor
        // columns list for linked notes contain column prefixed with the table
        // name
        protected static final String[] VIEWED_NOTE_COLUMNS = new String[] {
                "guid",
                "title",
                "task_due_date",
                "task_complete_date",
                "task_date",
                "updated",
                "created",
                "content_class"
        };

        /**
         * The static block below fills this from VIEWED_NOTE_COLUMNS, so both arrays keep the same
         * length and order; for example "title" becomes "linked_notes.title".
         */
        protected static final String[] LINKED_NOTE_COLUMNS = new String[VIEWED_NOTE_COLUMNS.length];
        static {
            // sets the linked notes columns from VIEWED_NOTES_COLUMNS
            System.arraycopy(VIEWED_NOTE_COLUMNS, 0, LINKED_NOTE_COLUMNS, 0, VIEWED_NOTE_COLUMNS.length);

            // adds DaldaRo namespace
            for (int i = 0; i < LINKED_NOTE_COLUMNS.length; i++) {
                LINKED_NOTE_COLUMNS[i] = "linked_notes." + LINKED_NOTE_COLUMNS[i];
            }

        }
    }

    final public static int NONE = 0;

    @Nullable
    public static Cursor getCursor(Account account, WidgetListType widgetListType, @Nullable String guid, boolean selectBusinessNotes) {

        // A missing or logged-out account yields null rather than an empty cursor, so callers must
        // handle null.
        if (null == account || !account.isLoggedIn()) {
            return null;
        }

        Cursor c = null;
        String query = null;

        try {

            if (widgetListType == WidgetListType.SAVED_SEARCH) {

                // read the query of the saved search
                Uri sourceUri = ProviderUris.SavedSearchListUris.savedSearchesUri;
                // Business widgets match only saved searches with is_business=1. Personal widgets
                // match personal linked notebook searches, or included searches that are neither
                // business nor personal linked. Only the first matching row is read, and column 1
                // holds the query text.
                c = account.getProvider().query(sourceUri, new String[]{"name", "query"}, selectBusinessNotes ? "guid=? AND is_business=1" : "guid=? AND (is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0))", new String[]{guid}, null);
                if (null != c) {
                    if (c.moveToFirst()) {
                        query = c.getString(1); //query
                    }

                }

                // The lookup cursor is closed and cleared before c is reused for the list query,
                // so the catch block cannot close it a second time.
                if (null != c) {
                    c.close();
                    c = null;
                }
            }

            // Business lists start with table-qualified columns; the LAST_VIEWED branch switches
            // back to plain names.
            String[] projection = selectBusinessNotes ? ListProjection.LINKED_NOTE_COLUMNS : ListProjection.NOTE_COLUMNS;

            String selection = null;

            String[] selectionArgs = null;

            String sortOrder = null;

            Uri sourceUri = null;

            // Notebook and tag lists add the guid and a "notes" segment to the base URI, giving
            // <base>/<guid>/notes, with the most recently updated notes first.
            if (widgetListType == WidgetListType.NOTEBOOK) {
                Uri baseUri = selectBusinessNotes ? ProviderUris.LinkedNotebookUris.linkedNotebooksUri : ProviderUris.NotebookUris.notebooksUri;
                sourceUri = baseUri.buildUpon()
                        .appendPath(guid)
                        .appendEncodedPath("notes").build();
                sortOrder = "updated DESC ";
            } else if(widgetListType == WidgetListType.TAG) {
                Uri baseUri = selectBusinessNotes ? ProviderUris.LinkedTagUris.linkedTagsUri : ProviderUris.TagUris.tagsUri;
                sourceUri = baseUri.buildUpon()
                        .appendPath(guid)
                        .appendEncodedPath("notes").build();
                sortOrder = "updated DESC ";
            } else if(widgetListType == WidgetListType.SAVED_SEARCH) {

                Uri baseUri = selectBusinessNotes ? ProviderUris.LinkedSearchUris.businessSearchUri : ProviderUris.SearchUris.searchUri;

                // A saved search with no stored query returns the shared empty cursor, not null.
                // This covers a guid that matched no row.
                if (null == query) {
                    c = EmptyCursors.EMPTY;
                    return c;
                }

                // The query text goes through OfflineSearchUtil.joinWords and becomes one path
                // segment of the search URI.
                sourceUri = baseUri.buildUpon().appendPath(OfflineSearchUtil.joinWords(query)).build();
                sortOrder = "updated DESC ";

            } else if(widgetListType == WidgetListType.LAST_VIEWED) {
                // Recently viewed lists set no sort order, so the provider decides the ordering.
                sourceUri = selectBusinessNotes ? ProviderUris.RecentBusinessNoteUris.recentlyViewedBusinessNotesUri : ProviderUris.RecentPersonalNoteUris.recentlyViewedPersonalNotesUri;
                if (selectBusinessNotes) {
                    projection = ListProjection.VIEWED_NOTE_COLUMNS;
                }
            } else if(widgetListType == WidgetListType.REMINDERS) {
                sourceUri = selectBusinessNotes ? ProviderUris.ReminderNoteUris.businessReminderNotesUri : ProviderUris.ReminderNoteUris.reminderNotesUri;
                sortOrder = "updated DESC ";
            } else {
                // Every other type lands here, including LAST_UPDATED and SHORTCUTS. Personal
                // widgets get all notes and business widgets get all active business notes.
                sourceUri = selectBusinessNotes ? ProviderUris.LinkedNoteUris.allActiveBusinessNotesUri : ProviderUris.NoteUris.notesUri;
                sortOrder = "updated DESC ";
            }


            // selection and selectionArgs stay null, so each branch returns everything its URI
            // provides. The caller owns the returned cursor and must close it.
            c = account.getProvider().query(sourceUri, projection, selection, selectionArgs, sortOrder);
        }
        catch (Exception e) {
            Log.e("ListWidgetUtils", "error in getCursor", e);

            // Only a cursor that was already assigned is closed; on any failure the method returns
            // null.
            if (null != c) {
                c.close();
            }

            return null;
        }

        return c;
    }


    /**
     * True when the note has a task date and no completion date. Only the personal notes URI is
     * queried, and any exception counts as no reminder.
     */
    public static boolean isReminderSetForNote(Account account, String guid) {

        String[] projections = new String[]{ "guid" };
        String[] selArgs = new String[]{guid};
        String selStr = "task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?";

        Cursor c = null;
        try {
            c = account.getProvider().query(ProviderUris.NoteUris.notesUri, projections, selStr, selArgs, null);
            // A successful moveToFirst means at least one row matched. The finally block closes
            // the cursor on every path, including this early return.
            if (c != null && c.moveToFirst() && !c.isAfterLast()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("ListWidgetUtils", "isReminderSetForNote:", e);

        } finally {
            if (null != c) {
                c.close();
            }
        }
        return false;
    }
}
