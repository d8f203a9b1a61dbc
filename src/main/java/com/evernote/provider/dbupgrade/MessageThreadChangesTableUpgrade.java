/*
 * Creates and rebuilds the message_thread_changes table, with one row per change to a message
 * thread, keyed by the change id together with the thread id. upgrade builds a "_new" table with
 * the old version's schema and hands it to migrateRows. It then drops the live table and renames
 * the copy to take its place. Versions 105 and 137 are known and produce the same columns; any
 * other version throws.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadChangesTableUpgrade {
    private static final String TABLE_NAME = "message_thread_changes";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    /**
     * The copy must be complete before the drop, and the rename then reuses the freed name. An
     * unknown oldVersion throws before either statement runs.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // Clears rows an earlier, interrupted run may have left, since IF NOT EXISTS keeps an
        // existing _new table.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Builds the live table at an older schema, which here can only be 105 or 137.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * With the key (id, message_thread_id), one id may appear once in each thread; a second row
     * with the same pair violates the key. No column has NOT NULL or a default.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("id").append(" INTEGER, ")
                    .append("change_type").append(" INTEGER, ")
                    .append("message_thread_id").append(" INTEGER, ")
                    .append("changed_by_user_id").append(" INTEGER, ")
                    .append("changed_at").append(" INTEGER, ")
                    .append("event_id").append(" INTEGER, ")
                    .append("string_value").append(" TEXT, ")
                    .append("identity_id").append(" INTEGER,  ")
                    .append("PRIMARY KEY (").append("id").append(",").append("message_thread_id").append("));")
                    .toString()
            );

        } else if (version == 105) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (")
                    .append("id").append(" INTEGER, ")
                    .append("change_type").append(" INTEGER, ")
                    .append("message_thread_id").append(" INTEGER, ")
                    .append("changed_by_user_id").append(" INTEGER, ")
                    .append("changed_at").append(" INTEGER, ")
                    .append("event_id").append(" INTEGER, ")
                    .append("string_value").append(" TEXT, ")
                    .append("identity_id").append(" INTEGER,  ")
                    .append("PRIMARY KEY (").append("id").append(",").append("message_thread_id").append("));")
                    .toString()
            );

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    }
}
