/*
 * Creates and rebuilds the message_attachments table, which holds one row per attachment keyed by
 * an integer id, with the message and thread it belongs to. upgrade builds a "_new" table with the
 * old version's schema, passes it to migrateRows, drops the live table and renames the copy. It
 * then rebuilds the (message_id, message_thread_id) index. The private createTable knows versions
 * 97 and 137, whose column lists are the same.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageAttachmentsTableUpgrade {
    private static final String TABLE_NAME = "message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    /**
     * Versions other than 97 and 137 throw from createTable before anything is dropped.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // IF NOT EXISTS keeps a _new table left by an earlier run, so its rows are cleared first.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
        db.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
    }

    /**
     * Builds the live table at a given older schema version, such as 97. Only 97 and 137 are
     * accepted.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * There are twelve columns; message_id, message_thread_id, ordering, type and user_id are NOT
     * NULL. guid is not a key, so the same guid may appear in more than one row.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                    .append("guid").append(" VARCHAR(36),")
                    .append("message_id").append(" INTEGER NOT NULL,")
                    .append("message_thread_id").append(" INTEGER NOT NULL,")
                    .append("ordering").append(" INTEGER NOT NULL,")
                    .append("shard_id").append(" TEXT,")
                    .append("type").append(" INTEGER NOT NULL,")
                    .append("title").append(" TEXT,")
                    .append("user_id").append(" INTEGER NOT NULL,")
                    .append("note_store_url").append(" TEXT,")
                    .append("web_prefix_url").append(" TEXT,")
                    .append("snippet").append(" TEXT);")
                    .toString()
            );
            // The index is always created on message_attachments, not on tableName. During upgrade
            // it lands on the old table, which is then dropped, so upgrade creates it again after
            // the rename. IF NOT EXISTS makes this step quietly do nothing if the index is there.
            db.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
        } else if (version == 97) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("id").append(" INTEGER PRIMARY KEY,")
                    .append("guid").append(" VARCHAR(36),")
                    .append("message_id").append(" INTEGER NOT NULL,")
                    .append("message_thread_id").append(" INTEGER NOT NULL,")
                    .append("ordering").append(" INTEGER NOT NULL,")
                    .append("shard_id").append(" TEXT,")
                    .append("type").append(" INTEGER NOT NULL,")
                    .append("title").append(" TEXT,")
                    .append("user_id").append(" INTEGER NOT NULL,")
                    .append("note_store_url").append(" TEXT,")
                    .append("web_prefix_url").append(" TEXT,")
                    .append("snippet").append(" TEXT);")
                    .toString()
            );
            // The same applies to version 97: during upgrade this targets the live table rather
            // than the "_new" one, and upgrade creates the index again after the rename.
            db.execSQL("CREATE INDEX IF NOT EXISTS message_attachment_idx ON message_attachments(message_id, message_thread_id);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    }
}
