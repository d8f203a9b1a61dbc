/*
 * Creates the outbound_message_attachments table for a given schema version and rebuilds it during
 * upgrades. The two accepted versions, 97 and 137, produce the same ten-column layout keyed by an
 * INTEGER PRIMARY KEY id. createTable(db) uses 137. upgrade builds
 * outbound_message_attachments_new, clears it and calls migrateRows, then drops the old table and
 * renames the new one into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageAttachmentsTableUpgrade {
    private static final String TABLE_NAME = "outbound_message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "outbound_message_attachments", 137);
    }

    /**
     * CREATE TABLE IF NOT EXISTS would reuse a leftover _new table, so the DELETE clears its rows
     * first. The old table is dropped only after migrateRows returns.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String newTable = "outbound_message_attachments_new";
        createTable(db, newTable, version);
        db.execSQL("DELETE FROM outbound_message_attachments_new;");
        migrateRows(db, newTable, version);
        db.execSQL("DROP TABLE outbound_message_attachments");
        db.execSQL("ALTER TABLE outbound_message_attachments_new RENAME TO outbound_message_attachments");
    }

    private static void migrateRows(SQLiteDatabase db, String toTable, int oldVersion) {

    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, "outbound_message_attachments", version);
    }

    /**
     * Any version other than 97 or 137 throws before a statement runs, so upgrade and both public
     * createTable overloads then leave the database unchanged.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        String CREATE_OUTBOUND_MESSAGE_ATTACHMENTS_TABLE;
        if (version == 137) {
            CREATE_OUTBOUND_MESSAGE_ATTACHMENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "id" + " INTEGER PRIMARY KEY," +
                    "guid" + " VARCHAR(36)," +
                    "outbound_message_id" + " INTEGER NOT NULL," +
                    "ordering" + " INTEGER NOT NULL," +
                    "shard_id" + " TEXT," +
                    "type" + " INTEGER NOT NULL," +
                    "title" + " TEXT," +
                    "snippet" + " TEXT," +
                    "privilege" + " INTEGER," +
                    "user_id" + " INTEGER);";
        } else if (version == 97) {
            CREATE_OUTBOUND_MESSAGE_ATTACHMENTS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "id" + " INTEGER PRIMARY KEY," +
                    "guid" + " VARCHAR(36)," +
                    "outbound_message_id" + " INTEGER NOT NULL," +
                    "ordering" + " INTEGER NOT NULL," +
                    "shard_id" + " TEXT," +
                    "type" + " INTEGER NOT NULL," +
                    "title" + " TEXT," +
                    "snippet" + " TEXT," +
                    "privilege" + " INTEGER," +
                    "user_id" + " INTEGER);";
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        db.execSQL(CREATE_OUTBOUND_MESSAGE_ATTACHMENTS_TABLE);
    }
}
