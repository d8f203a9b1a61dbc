/*
 * Creates and upgrades the outbound_messages table across schema versions 97, 98, 105, 107 and
 * 137. Version 98 appends fail_type, 105 inserts event_id just before fail_type, and 107 appends
 * reshare_message; 137 matches 107. upgrade builds a _new table for the target version, clears it
 * and fills it from the live table with migrateRows, then drops the live table and renames the
 * copy. migrateRows supports targets 107, 105 and 98, each copying the older columns and filling
 * the one new column with 0; other targets throw a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessagesTableUpgrade {

    private static final String TABLE_NAME = "outbound_messages";


    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Defaults to version 137, so a fresh table already has reshare_message without any
        // migration step.
        createTable(db, TABLE_NAME, 137);
    }


    public static void createTable(final SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }


    private static void createTable(final SQLiteDatabase db, final String tableName, int currentVersion) throws SQLException {

        // The 137 and 107 branches emit the same ten columns.
        if (currentVersion == 137) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("destination_message_thread_id").append(" INTEGER,");
            schema.append("outbound_message_thread_id").append(" INTEGER,");
            // sent_at, send_attempt_count and last_send_attempt are NOT NULL in every version, so
            // any insert must supply all three or SQLite rejects the row.
            schema.append("sent_at").append(" INTEGER NOT NULL,");
            schema.append("message_body").append(" TEXT,");
            schema.append("send_attempt_count").append(" INTEGER NOT NULL,");
            schema.append("last_send_attempt").append(" INTEGER NOT NULL,");
            schema.append("event_id").append(" INTEGER,");
            schema.append("fail_type").append(" INTEGER DEFAULT 0,");
            schema.append("reshare_message").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 107) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("destination_message_thread_id").append(" INTEGER,");
            schema.append("outbound_message_thread_id").append(" INTEGER,");
            schema.append("sent_at").append(" INTEGER NOT NULL,");
            schema.append("message_body").append(" TEXT,");
            schema.append("send_attempt_count").append(" INTEGER NOT NULL,");
            schema.append("last_send_attempt").append(" INTEGER NOT NULL,");
            schema.append("event_id").append(" INTEGER,");
            schema.append("fail_type").append(" INTEGER DEFAULT 0,");
            schema.append("reshare_message").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 105) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("destination_message_thread_id").append(" INTEGER,");
            schema.append("outbound_message_thread_id").append(" INTEGER,");
            schema.append("sent_at").append(" INTEGER NOT NULL,");
            schema.append("message_body").append(" TEXT,");
            schema.append("send_attempt_count").append(" INTEGER NOT NULL,");
            schema.append("last_send_attempt").append(" INTEGER NOT NULL,");
            schema.append("event_id").append(" INTEGER,");
            // In version 105 event_id sits before fail_type rather than at the end, which is why
            // the 105 migration injects its constant in the middle of the SELECT list.
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 98) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("destination_message_thread_id").append(" INTEGER,");
            schema.append("outbound_message_thread_id").append(" INTEGER,");
            schema.append("sent_at").append(" INTEGER NOT NULL,");
            schema.append("message_body").append(" TEXT,");
            schema.append("send_attempt_count").append(" INTEGER NOT NULL,");
            schema.append("last_send_attempt").append(" INTEGER NOT NULL,");
            schema.append("fail_type").append(" INTEGER DEFAULT 0);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 97) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY,");
            schema.append("destination_message_thread_id").append(" INTEGER,");
            schema.append("outbound_message_thread_id").append(" INTEGER,");
            schema.append("sent_at").append(" INTEGER NOT NULL,");
            schema.append("message_body").append(" TEXT,");
            schema.append("send_attempt_count").append(" INTEGER NOT NULL,");
            schema.append("last_send_attempt").append(" INTEGER NOT NULL);");

            db.execSQL(schema.toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }


    public static void upgrade(final SQLiteDatabase db, int curVersion) throws SQLException {
        // Any version without a schema branch throws here, before _new is cleared or the live
        // table is touched.
        createTable(db, TABLE_NAME + "_new", curVersion);
        // CREATE TABLE IF NOT EXISTS may have kept a _new table from an earlier interrupted run,
        // so its rows are removed before the copy.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", curVersion);
        // The drop follows migrateRows because the copy reads the live table by its plain name.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }


    // Selected columns follow the new table's column order, since the insert has no column list
    private static void migrateRows(SQLiteDatabase db, String destTable, int currentVersion) {
        if (currentVersion == 107) {
            StringBuilder schema = new StringBuilder();
            // Source rows use the 105 layout, which ends with fail_type; appending 0 gives each
            // copied row reshare_message 0.
            schema.append("INSERT INTO ").append(destTable).append(" SELECT ");
            schema.append("id").append(", ");
            schema.append("destination_message_thread_id").append(", ");
            schema.append("outbound_message_thread_id").append(", ");
            schema.append("sent_at").append(", ");
            schema.append("message_body").append(", ");
            schema.append("send_attempt_count").append(", ");
            schema.append("last_send_attempt").append(", ");
            schema.append("event_id").append(", ");
            schema.append("fail_type").append(", 0 AS ");
            schema.append("reshare_message");
            schema.append(" FROM ");
            schema.append("outbound_messages");
            schema.append(";");
            db.execSQL(schema.toString());
        } else if (currentVersion == 105) {
            StringBuilder schema = new StringBuilder();
            schema.append("INSERT INTO ").append(destTable).append(" SELECT ");
            schema.append("id").append(", ");
            schema.append("destination_message_thread_id").append(", ");
            schema.append("outbound_message_thread_id").append(", ");
            schema.append("sent_at").append(", ");
            schema.append("message_body").append(", ");
            schema.append("send_attempt_count").append(", ");
            // The 98 source has no event_id, so 0 fills that slot. For example, a source row
            // ending in last_send_attempt 1000 and fail_type 2 lands as ... 1000, 0, 2.
            schema.append("last_send_attempt").append(", 0 AS ");
            schema.append("event_id").append(", ");
            schema.append("fail_type");
            schema.append(" FROM ");
            schema.append("outbound_messages");
            schema.append(";");
            db.execSQL(schema.toString());
        } else if (currentVersion == 98) {
            StringBuilder schema = new StringBuilder();
            schema.append("INSERT INTO ").append(destTable).append(" SELECT ");
            schema.append("id").append(", ");
            schema.append("destination_message_thread_id").append(", ");
            schema.append("outbound_message_thread_id").append(", ");
            schema.append("sent_at").append(", ");
            schema.append("message_body").append(", ");
            schema.append("send_attempt_count").append(", ");
            // The 97 source ends at last_send_attempt, so each row gets fail_type 0 in the final
            // slot.
            schema.append("last_send_attempt").append(", 0 AS ");
            schema.append("fail_type");
            schema.append(" FROM ");
            schema.append("outbound_messages");
            schema.append(";");
            db.execSQL(schema.toString());
        } else {
            // This throw comes after upgrade has already created and cleared _new but before the
            // live table is dropped, so the original rows remain in place.
            throw new RuntimeException("Please write the upgrade routine for version:" + currentVersion);
        }
    }
}
