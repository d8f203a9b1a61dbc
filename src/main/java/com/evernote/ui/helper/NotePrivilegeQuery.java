/*
 * Looks up the note's guid in notes first and in linked_notes only when notes has no row. The
 * table that holds the row decides the privilege, owner or linked, and that row's restriction
 * flags decide whether the note is restricted. A guid found in neither table yields a restricted
 * result with PRIVILEGE_NONE.
 */
package com.evernote.ui.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account;

import app.ui.EnumConverter;

/**
 * Reads a note's privilege from the notes tables: note_restrictions of the personal note, else of
 * the linked note; its "no share" bit (16, with sharing enabled) makes the note restricted.
 */
final class NotePrivilegeQuery {

    private static final int NO_SHARE = 16;

    private NotePrivilegeQuery() {
    }

    static NotePrivilegeInfo get(Account account, String noteGuid) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        Integer restrictions = readRestrictions(db, "notes", noteGuid);
        int privilege = NotePrivilegeInfo.PRIVILEGE_OWNER;
        // A null here means notes has no row for the guid, so the owner privilege is swapped for
        // linked before the second lookup.
        if (restrictions == null) {
            restrictions = readRestrictions(db, "linked_notes", noteGuid);
            privilege = NotePrivilegeInfo.PRIVILEGE_LINKED;
        }
        if (restrictions == null) {
            return new NotePrivilegeInfo(true, NotePrivilegeInfo.PRIVILEGE_NONE);
        }
        int flags = restrictions;
        // For example, flags 18 gives 18 & 16 = 16, so the note is restricted when
        // isSharingEnabled(18) holds; flags 2 gives 0 and is never restricted.
        boolean noShare = EnumConverter.isSharingEnabled(flags) && (flags & NO_SHARE) == NO_SHARE;
        return new NotePrivilegeInfo(noShare, privilege);
    }

    private static Integer readRestrictions(SQLiteDatabase db, String table, String noteGuid) {
        try (Cursor cursor = db.query(table, new String[]{"note_restrictions"}, "guid=?",
                new String[]{noteGuid}, null, null, null)) {
            // Only the first matching row is read. No row gives null, which get takes as the guid
            // being absent from this table; try-with-resources closes the cursor either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : null;
        }
    }
}
