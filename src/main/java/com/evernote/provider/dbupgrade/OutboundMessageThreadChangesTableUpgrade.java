/*
 * Creates and rebuilds the outbound_message_thread_changes table in SQLite, with one hard-coded
 * column set per supported schema version. Both public createTable overloads route to a private
 * builder that takes the table name. That lets upgrade build a twin table with a _new suffix, fill
 * it through migrateRows, drop the live table and rename the twin into its place. Unsupported
 * version numbers raise a RuntimeException from the builder before any SQL runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadChangesTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_thread_changes";


    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Builds the version 137 layout, which callers that pass no version always get.
        createTable(db, TABLE_NAME, 137);
    }


    public static void createTable(final SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }


    private static void createTable(final SQLiteDatabase db, final String tableName, int currentVersion) throws SQLException {
        // Versions 105 and 137 emit the same eight columns, so a table built for either has an
        // identical layout.
        if (currentVersion == 105) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY, ");
            schema.append("change_type").append(" INTEGER, ");
            schema.append("destination_message_thread_id").append(" INTEGER, ");
            schema.append("outbound_message_thread_id").append(" INTEGER, ");
            schema.append("string_value").append(" TEXT, ");
            schema.append("sent_at").append(" INTEGER, ");
            schema.append("event_id").append(" INTEGER, ");
            schema.append("identity_id").append(" INTEGER);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 137) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY, ");
            schema.append("change_type").append(" INTEGER, ");
            schema.append("destination_message_thread_id").append(" INTEGER, ");
            schema.append("outbound_message_thread_id").append(" INTEGER, ");
            schema.append("string_value").append(" TEXT, ");
            schema.append("sent_at").append(" INTEGER, ");
            schema.append("event_id").append(" INTEGER, ");
            schema.append("identity_id").append(" INTEGER);");

            db.execSQL(schema.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }


    public static void upgrade(final SQLiteDatabase db, int curVersion) throws SQLException {
        createTable(db, TABLE_NAME + "_new", curVersion);
        // CREATE TABLE IF NOT EXISTS keeps any _new table left from an earlier interrupted run, so
        // its rows are cleared before copying.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", curVersion);
        // The drop must follow migrateRows, which reads from the live table. It must also come
        // before the rename, which would otherwise collide with the existing name.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }


    private static void migrateRows(SQLiteDatabase db, String destTable, int currentVersion) {
    }
}
