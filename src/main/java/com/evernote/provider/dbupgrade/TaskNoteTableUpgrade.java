package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates task_note, the notes linked to a task (task_guid) with the title they had when linked.
 * The table first appears in version 131.
 */
public class TaskNoteTableUpgrade {
    private static final String TABLE_NAME = "task_note";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        upgrade(db, 137);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        if (version < 131) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "task_guid VARCHAR(36) NOT NULL,"
                + "note_guid VARCHAR(36) NOT NULL,"
                + "note_share_id TEXT,"
                + "note_title TEXT,"
                + "PRIMARY KEY (task_guid, note_guid)"
                + ");");
    }
}
