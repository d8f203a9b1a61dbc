/*
 * Counts rows for the linked-notebook URI that the constructor sets as baseUri on the inherited
 * NotebookList state. countNotes prefers an already open cursor and otherwise asks the provider's
 * count path, returning 0 when no count can be read.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import logging.Logger2;

public class NoteCountCursor extends NotebookList {

    protected static final Logger2 log2 = Logger2.forClass(NoteCountCursor.class);

    public NoteCountCursor(@NonNull Account account) {
        super(account);
        baseUri = ProviderUris.LinkedNotebookUris.linkedNotebooksUri;
    }

    // Uses the open cursor if there is one, else asks the provider for the count
    public int countNotes(boolean appendInboxFlag) {
        // With the flag set, the count comes from the inherited queryCount, so everything below
        // runs only with the flag false.
        if (appendInboxFlag) {
            return queryCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception e) {
                log2.error("getCount() failed mCursor: ", e);
            }
        }
        int count = 0;
        // The flag is false at this point, so the path built is always baseUri/count/false.
        Uri countUri = appendInboxFlag
                ? baseUri.buildUpon().appendEncodedPath("count").build()
                : baseUri.buildUpon().appendEncodedPath("count/false").build();
        Cursor cursor = null;
        try {
            cursor = account.getProvider().query(countUri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            count = cursor.getInt(0);
        } catch (Exception e) {
            log2.error("getCountBySql() : failed ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

}
