/*
 * Creates and rebuilds the outbound_reshare_recipients table, whose column set is hard-coded per
 * schema version. The public createTable overloads and upgrade all funnel into a private builder
 * that takes the table name. That lets upgrade create a _new twin, clear it and call migrateRows,
 * then drop the live table and rename the twin in its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundReshareRecipientsTableUpgrade {

    private static final String TABLE_NAME = "outbound_reshare_recipients";


    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Builds the version 137 layout when no version is given.
        createTable(db, TABLE_NAME, 137);
    }


    public static void createTable(final SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }


    private static void createTable(final SQLiteDatabase db, final String tableName, int currentVersion) throws SQLException {
        // Versions 107 and 137 emit identical columns, and thread_id is NOT NULL in both, so every
        // inserted row must carry it. Other versions throw a RuntimeException before any SQL runs.
        if (currentVersion == 107) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("thread_id").append(" INTEGER NOT NULL,");
            schema.append("contact_id").append(" TEXT,");
            schema.append("name").append(" TEXT,");
            schema.append("contact_type").append(" INTEGER,");
            schema.append("photo_url").append(" TEXT,");
            schema.append("identity_id").append(" INTEGER);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 137) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("thread_id").append(" INTEGER NOT NULL,");
            schema.append("contact_id").append(" TEXT,");
            schema.append("name").append(" TEXT,");
            schema.append("contact_type").append(" INTEGER,");
            schema.append("photo_url").append(" TEXT,");
            schema.append("identity_id").append(" INTEGER);");

            db.execSQL(schema.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }


    public static void upgrade(final SQLiteDatabase db, int curVersion) throws SQLException {
        createTable(db, TABLE_NAME + "_new", curVersion);
        // Empties a _new table that CREATE TABLE IF NOT EXISTS may have kept from an earlier
        // interrupted run.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", curVersion);
        // The drop comes after migrateRows so the live table can still be read during the copy.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }


    private static void migrateRows(SQLiteDatabase db, String destTable, int currentVersion) {
    }
}
