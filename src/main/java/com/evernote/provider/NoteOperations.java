package com.evernote.provider;

import android.content.ContentValues;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

/**
 * Row operations on one note of an account.
 */
public final class NoteOperations {

    private NoteOperations() {
    }

    /** Marks the note deleted and inactive, and dirty so that the deletion is synced. */
    public static void markNoteDeleted(Account account, String guid, boolean linked) {
        ContentValues values = new ContentValues();
        values.put("deleted", System.currentTimeMillis());
        values.put("is_active", false);
        values.put("dirty", true);
        account.getClockedProvider().update(linked ? ProviderUris.LinkedNoteUris.daldaRoUri : ProviderUris.NoteUris.notesUri,
                values, "guid=?", new String[]{guid});
    }

    /** Drops the cached copies kept for the note. */
    public static void releaseNote(Account account, String guid, boolean linked) {
        ProviderCacheUtils.clearHtml(account, guid, linked);
    }
}
