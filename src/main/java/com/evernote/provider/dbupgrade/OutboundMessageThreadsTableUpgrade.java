/*
 * Creates and upgrades the outbound_message_threads table, whose layout grows from a lone id (97)
 * to id plus fail_type (98) and then adds group_thread (105 and 137, which match). upgrade builds
 * a _new table for the target version and clears it. It then copies rows from the live table
 * through migrateRows, drops the live table and renames the copy. migrateRows handles only targets
 * 105 and 98. For 105 it derives group_thread by counting rows in outbound_thread_contacts, so
 * that table's rows shape the result when this upgrade runs.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadsTableUpgrade {

    private static final String TABLE_NAME = "outbound_message_threads";


    public static void createTable(final SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }


    private static void migrateRows(SQLiteDatabase db, String destTable, int currentVersion) {
        if (currentVersion == 105) {
            // Selected columns follow the new table's column order: id, group_thread, fail_type
            StringBuilder schema = new StringBuilder();
            schema.append("INSERT INTO ").append(destTable).append(" SELECT ");
            // group_thread becomes 1 when more than two contact rows point at this thread and 0
            // otherwise: a thread with three contacts gets 1, while one with two or none gets 0.
            schema.append("id").append(",  (CASE WHEN (SELECT COUNT(*) FROM ");
            schema.append("outbound_thread_contacts").append(" WHERE ");
            schema.append("outbound_thread_contacts").append(".");
            schema.append("outbound_thread_id").append("=");
            // This correlated reference names the live table being read, which still exists
            // because upgrade drops it only after migrateRows returns.
            schema.append("outbound_message_threads").append(".");
            schema.append("id").append(") > 2  THEN 1 ELSE 0 END) AS ");
            schema.append("group_thread").append(", ");
            schema.append("fail_type");
            schema.append(" FROM ");
            schema.append("outbound_message_threads");
            schema.append(";");
            db.execSQL(schema.toString());
        } else if (currentVersion == 98) {
            StringBuilder schema = new StringBuilder();
            schema.append("INSERT INTO ").append(destTable).append(" SELECT ");
            // The version 97 source has only id, so every copied row gets fail_type 0; the SELECT
            // supplies this value explicitly rather than relying on the column default.
            schema.append("id").append(", 0 AS ");
            schema.append("fail_type");
            schema.append(" FROM ");
            schema.append("outbound_message_threads");
            schema.append(";");
            db.execSQL(schema.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }


    public static void upgrade(final SQLiteDatabase db, int curVersion) throws SQLException {
        createTable(db, TABLE_NAME + "_new", curVersion);
        // Clears rows a previous interrupted run may have left, since CREATE TABLE IF NOT EXISTS
        // reuses an existing _new table.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", curVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }


    public static void createTable(final SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }


    private static void createTable(final SQLiteDatabase db, final String tableName, int currentVersion) throws SQLException {

        // Every branch uses AUTOINCREMENT on id. Migrated rows still keep their old ids because
        // the INSERT ... SELECT supplies them explicitly.
        if (currentVersion == 137) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            schema.append("group_thread").append(" INTEGER DEFAULT 0, ");
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 105) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            schema.append("group_thread").append(" INTEGER DEFAULT 0, ");
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 98) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 97) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT);");

            db.execSQL(schema.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }
}
