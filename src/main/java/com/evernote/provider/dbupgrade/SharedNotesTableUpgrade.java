/*
 * Creates the shared_notes table and its recipient_identity index. There is no rebuild, so every
 * version from 97 up runs the same two statements, and both use IF NOT EXISTS, so running them
 * again changes nothing.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates shared_notes: who shared a note (user_id) with which identity, at what privilege. The
 * table has had one layout since version 97.
 */
public class SharedNotesTableUpgrade {
    private static final String TABLE_NAME = "shared_notes";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, 137);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        if (version < 97) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        // The key is (note_guid, recipient_identity), so a note holds one row per recipient, and
        // inserting the same pair again fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "note_guid VARCHAR(36) NOT NULL,"
                + "user_id INTEGER NOT NULL,"
                + "recipient_identity INTEGER NOT NULL,"
                + "privilege INTEGER NOT NULL,"
                + "PRIMARY KEY (note_guid, recipient_identity)"
                + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS shared_notes_recipient_identity ON " + TABLE_NAME + " (recipient_identity);");
    }
}
