/*
 * Creates and upgrades the outbound_thread_contacts table, whose rows link to a thread through
 * outbound_thread_id. Version 97 has six columns, 98 appends fail_type, and 137 matches 98.
 * upgrade builds a _new table for the target version, clears it and copies rows from the live
 * table with migrateRows, then drops the live table and renames the copy. The threads table's
 * version 105 migration counts rows here per outbound_thread_id, so this table's contents feed
 * that derived group_thread flag.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundThreadContactsTableUpgrade {

    private static final String TABLE_NAME = "outbound_thread_contacts";


    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Builds the 137 layout, identical to the 98 layout, when no version is given.
        createTable(db, TABLE_NAME, 137);
    }


    public static void createTable(final SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }


    private static void createTable(final SQLiteDatabase db, final String tableName, int currentVersion) throws SQLException {
        if (currentVersion == 137) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            // outbound_thread_id is NOT NULL, so every contact row must name its thread.
            schema.append("outbound_thread_id").append(" INTEGER NOT NULL,");
            schema.append("contact_id").append(" TEXT,");
            schema.append("name").append(" TEXT,");
            schema.append("contact_type").append(" INTEGER,");
            schema.append("photo_url").append(" TEXT,");
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 98) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("outbound_thread_id").append(" INTEGER NOT NULL,");
            schema.append("contact_id").append(" TEXT,");
            schema.append("name").append(" TEXT,");
            schema.append("contact_type").append(" INTEGER,");
            schema.append("photo_url").append(" TEXT,");
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 97) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("outbound_thread_id").append(" INTEGER NOT NULL,");
            schema.append("contact_id").append(" TEXT,");
            schema.append("name").append(" TEXT,");
            schema.append("contact_type").append(" INTEGER,");
            schema.append("photo_url").append(" TEXT);");

            db.execSQL(schema.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }


    public static void upgrade(final SQLiteDatabase db, int curVersion) throws SQLException {
        createTable(db, TABLE_NAME + "_new", curVersion);
        // Clears rows that CREATE TABLE IF NOT EXISTS would keep in a _new table left over from an
        // earlier interrupted run.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", curVersion);
        // The drop follows migrateRows because the copy reads from the live table by its plain
        // name.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }


    private static void migrateRows(SQLiteDatabase db, String destTable, int currentVersion) {
        if (currentVersion == 98) {
            StringBuilder schema = new StringBuilder();
            // The source has the version 97 layout: its six columns are copied by position and 0
            // is appended, so each migrated contact gets fail_type 0.
            schema.append("INSERT INTO ").append(destTable).append(" SELECT ");
            schema.append("id").append(", ");
            schema.append("outbound_thread_id").append(", ");
            schema.append("contact_id").append(", ");
            schema.append("name").append(", ");
            schema.append("contact_type").append(", ");
            schema.append("photo_url").append(", 0 AS ");
            schema.append("fail_type");
            schema.append(" FROM ");
            schema.append("outbound_thread_contacts");
            schema.append(";");
            db.execSQL(schema.toString());
        } else {
            // Any target other than 98 reaches this throw after upgrade has already created and
            // cleared _new but before the live table is dropped, so existing rows stay in place.
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }
}
