/*
 * Creates and rebuilds the message_thread_participants table, which links each message thread to
 * its participant ids. upgrade rebuilds it through a "_new" copy made with the old version's
 * schema, then migrateRows, a drop of the live table and a rename. Versions 97 and 137 are known
 * and share one schema.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadParticipantsTableUpgrade {
    private static final String TABLE_NAME = "message_thread_participants";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    /**
     * Any version other than 97 or 137 throws inside createTable before the live table is dropped.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // Empties a _new table that an earlier run may have left, since IF NOT EXISTS would reuse
        // it.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * The composite key (message_thread_id, participant_id) holds each participant at most once
     * per thread. Both columns are NOT NULL, so neither half of a pair can be missing.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("message_thread_id").append(" INTEGER NOT NULL,")
                    .append("participant_id").append(" INTEGER NOT NULL,")
                    .append("PRIMARY KEY (").append("message_thread_id").append(",").append("participant_id").append("));")
                    .toString()
            );

        } else if (version == 97) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("message_thread_id").append(" INTEGER NOT NULL,")
                    .append("participant_id").append(" INTEGER NOT NULL,")
                    .append("PRIMARY KEY (").append("message_thread_id").append(",").append("participant_id").append("));")
                    .toString()
            );

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    }
}
