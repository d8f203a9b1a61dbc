/*
 * Holds one shared notebook's details for display, built from a database cursor row by CONVERTER,
 * which fills only the linked notebook, the user name and the owner user id.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.SharedNotebook;
import app.account.LinkedNotebook;
import app.account.SyncedNotebook;
import query.Converter;

public class SharedNotebookRecord {
    public SharedNotebook sharedNotebook;
    public SyncedNotebook notebook;
    public LinkedNotebook linkedNotebook;
    public String username;
    public int ownerUserId;
    public String notebookName;

    public static final Converter<SharedNotebookRecord> CONVERTER = new Converter() {

        @Nullable
        @Override
        public Object convert(@NonNull Cursor c) {
            // Column indexes 10 and 19 must match the query's projection; sharedNotebook, notebook
            // and notebookName stay null when a record is built here.
            SharedNotebookRecord sharedNotebookRecord = new SharedNotebookRecord(SyncService.readLinkedNotebook(c));
            sharedNotebookRecord.username = c.getString(10);
            sharedNotebookRecord.ownerUserId = c.getInt(19);
            return sharedNotebookRecord;
        }
    };

    public SharedNotebookRecord(LinkedNotebook linkedNotebook) {
        this.linkedNotebook = linkedNotebook;
    }

    @Override
    public String toString() {
        // Appends only the parts that are set, with no separator between them; an ownerUserId of 0
        // counts as unset and is left out, and a record with nothing set gives an empty string.
        final StringBuilder sb = new StringBuilder("");
        if (sharedNotebook != null) {
            sb.append("sharedNotebook.getUsername=");
            sb.append(sharedNotebook.getRecipientUsername());
        }
        if (notebook != null) {
            sb.append("sharedNotebook.getName=");
            sb.append(notebook.getName());
        }
        if (linkedNotebook != null) {
            sb.append("linkedNotebook.getShareName=");
            sb.append(linkedNotebook.getShareName());
        }
        if (ownerUserId != 0) {
            sb.append("linkedNotebook.ownerUserId=");
            sb.append(ownerUserId);
        }
        return sb.toString();
    }
}
