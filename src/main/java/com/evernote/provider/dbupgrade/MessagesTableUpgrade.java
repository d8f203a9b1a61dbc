/*
 * Defines the messages table for schema versions 97, 99, 105 and 137, and rebuilds it during an
 * upgrade the same way message_threads is rebuilt. upgrade creates messages_new in the layout
 * keyed by fromVersion, empties it, copies rows through migrateRows, drops the live table and
 * renames the copy. Layouts 97 and 99 declare the same six columns, while 105 and 137 add
 * reshare_message and event_id, both defaulting to 0. Every layout keys rows on the pair of
 * message_id and message_thread_id. A version without a case throws a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessagesTableUpgrade {

    private static final String TABLE_NAME = "messages";

    /**
     * Creates the table in its current layout.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        // Fresh installs get layout 137.
        createTable(database, TABLE_NAME, 137);
    }

    /**
     * Only 99 and 105 have a copy step; for 97 or 137, the temporary table is created and
     * migrateRows then throws with the live table still in place.
     */
    public static void upgrade(SQLiteDatabase database, int fromVersion) throws SQLException {
        final String tmpTable = TABLE_NAME + "_new";
        createTable(database, tmpTable, fromVersion);
        // Because of IF NOT EXISTS, a leftover messages_new would be reused, so its rows are
        // cleared before the copy to avoid primary key conflicts.
        database.execSQL("DELETE FROM " + tmpTable + ";");
        migrateRows(database, tmpTable, fromVersion);
        // The rename needs the name to be free, so the drop comes first.
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + TABLE_NAME);
    }

    /**
     * INSERT ... SELECT without a column list fills columns by position, so each case must list
     * its values in the new table's column order.
     */
    private static void migrateRows(SQLiteDatabase database, String newTableName, int oldVersion) {
        switch (oldVersion) {
        case 99:
            {
                StringBuilder builder = new StringBuilder();
                // The SELECT yields 6 values while layout 99 has 6 columns, so received_at keeps
                // the value already stored in each row.
                builder.append("INSERT INTO ")
                       .append(newTableName)
                       .append(" SELECT ")

                          // columns that existed on the prior version
                       .append("message_id").append(", ")
                       .append("message_thread_id").append(" , ")
                       .append("sender_id").append(", ")
                       .append("sent_at").append(", ")
                       .append("message_body")

                          // received_at, which also existed on the prior version
                       .append(", received_at FROM ");

                builder.append(TABLE_NAME);
                database.execSQL(builder.toString());

                break;
            }
            // For version 105, the six shared columns keep their values, with received_at copied
            // so it is not reset to the insert time. reshare_message and event_id start at 0 on
            // every copied row.
            case 105:
                {
                    StringBuilder builder = new StringBuilder();
                    builder.append("INSERT INTO ")
                           .append(newTableName)
                           .append(" SELECT ")

                           // columns that existed on the prior version
                           .append("message_id").append(", ")
                           .append("message_thread_id").append(" , ")
                           .append("sender_id").append(", ")
                           .append("sent_at").append(", ")
                           .append("message_body").append(", ")
                           .append("received_at").append(", ")

                           // new columns
                           .append(" 0 AS ").append("reshare_message").append(", ")
                           .append(" 0 AS ").append("event_id")
                           .append(" FROM ")
                           .append(TABLE_NAME);

                    database.execSQL(builder.toString());

                    break;
                }

        default:
            throw new RuntimeException(
                          "Please write the upgrade routine for version:" + oldVersion);
        }

    }

    /**
     * Creates the table in the layout of the given version.
     */
    public static void createTable(SQLiteDatabase database, int toVersion) throws SQLException {
        createTable(database, TABLE_NAME, toVersion);
    }

    private static void createTable(SQLiteDatabase database, String tableName, int targetVersion)
            throws SQLException {
        switch (targetVersion) {
        // The composite key lets the same message_id appear in different threads but not twice in
        // one thread; inserting a duplicate pair fails.
        case 137: {
            StringBuilder builder = new StringBuilder();
            // received_at defaults to CURRENT_TIMESTAMP, which SQLite stores as UTC text in the
            // form YYYY-MM-DD HH:MM:SS for rows inserted without a value.
            builder.append("CREATE TABLE IF NOT EXISTS ")
                   .append(tableName)
                   .append(" (")
                   .append("message_id")
                   .append(" INTEGER NOT NULL,")
                   .append("message_thread_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sender_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sent_at")
                   .append(" INTEGER NOT NULL,")
                   .append("message_body")
                   .append(" TEXT,")
                   .append("received_at")
                   .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")

                   .append("reshare_message").append(" INTEGER DEFAULT 0,")
                   .append("event_id").append(" INTEGER DEFAULT 0,")

                   .append("PRIMARY KEY (")
                   .append("message_id")
                   .append(",");

            builder.append("message_thread_id").append("));");
            database.execSQL(builder.toString());

            break;
        }

        // Same columns, defaults and key as 137.
        case 105: {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ")
                   .append(tableName)
                   .append(" (")
                   .append("message_id")
                   .append(" INTEGER NOT NULL,")
                   .append("message_thread_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sender_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sent_at")
                   .append(" INTEGER NOT NULL,")
                   .append("message_body")
                   .append(" TEXT,")
                   .append("received_at")
                   .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")

                   .append("reshare_message").append(" INTEGER DEFAULT 0,")
                   .append("event_id").append(" INTEGER DEFAULT 0,")

                   .append("PRIMARY KEY (")
                   .append("message_id")
                   .append(",");

            builder.append("message_thread_id").append("));");
            database.execSQL(builder.toString());

            break;
        }

        // The six original columns with no reshare_message or event_id; identical to 97.
        case 99: {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ")
                   .append(tableName)
                   .append(" (")
                   .append("message_id")
                   .append(" INTEGER NOT NULL,")
                   .append("message_thread_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sender_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sent_at")
                   .append(" INTEGER NOT NULL,")
                   .append("message_body")
                   .append(" TEXT,")
                   .append("received_at")
                   .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP,")
                   .append("PRIMARY KEY (")
                   .append("message_id")
                   .append(",");

            builder.append("message_thread_id").append("));");
            database.execSQL(builder.toString());

            break;
        }
        // Same columns as 99; only the string pieces are split differently.
        case 97: {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS ")
                   .append(tableName)
                   .append(" (")
                   .append("message_id")
                   .append(" INTEGER NOT NULL,")
                   .append("message_thread_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sender_id")
                   .append(" INTEGER NOT NULL,")
                   .append("sent_at")
                   .append(" INTEGER NOT NULL,")
                   .append("message_body")
                   .append(" TEXT,")
                   .append("received_at")
                   .append(" TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (")
                   .append("message_id")
                   .append(",");

            builder.append("message_thread_id").append("));");
            database.execSQL(builder.toString());

            break;
        }

        default:
            // An unknown version throws before any SQL runs.
            throw new RuntimeException("Please write the upgrade routine for version:" + targetVersion);
        }
    }
}
