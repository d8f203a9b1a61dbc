/*
 * Defines the message_threads table for schema versions 97, 105 and 137, and rebuilds it during an
 * upgrade. upgrade creates message_threads_new in the layout keyed by fromVersion, empties it,
 * fills it from the live table through migrateRows, drops the live table, then renames the copy
 * into its place, so these steps must run in that order. Both createTable entry points share the
 * private builder, which also recreates the index on original_outbound_thread_id. Layouts 105 and
 * 137 declare the same columns, while 97 lacks name, group_thread and event_id. A version with no
 * case throws a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class MessageThreadsTableUpgrade {

    /**
     * Both the live table name and the temporary name used by upgrade come from this, so changing
     * it changes every statement in the class.
     */
    private static final String TABLE_NAME = "message_threads";

    /**
     * Creates the table in its current layout.
     */
    public static void createTable(SQLiteDatabase database) throws SQLException {
        // 137 is the layout a fresh install gets, so it must keep a case in the private
        // createTable or this call throws.
        createTable(database, TABLE_NAME, 137);
    }

    /**
     * If fromVersion has a layout but no migrateRows case, such as 137, the temporary table is
     * created and the exception then stops the run before the live table is dropped.
     */
    public static void upgrade(SQLiteDatabase database, int fromVersion) throws SQLException {
        final String tmpTable = TABLE_NAME + "_new";
        createTable(database, tmpTable, fromVersion);
        // The create uses IF NOT EXISTS, so a message_threads_new left over from an earlier run
        // would be reused as it is. Deleting its rows first keeps the copy from hitting duplicate
        // message_thread_id primary keys.
        database.execSQL("DELETE FROM " + tmpTable + ";");
        migrateRows(database, tmpTable, fromVersion);
        // The drop must come before the rename, because the target name stays taken until the old
        // table is gone.
        database.execSQL("DROP TABLE " + TABLE_NAME);
        database.execSQL("ALTER TABLE " + tmpTable + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Copies every row of the live table into newTableName. INSERT ... SELECT with no column list
     * fills columns by position, so the SELECT list must follow the new table's declared column
     * order.
     */
    private static void migrateRows(SQLiteDatabase database, String newTableName, int oldVersion) {
        switch (oldVersion) {
            // For version 105, the seven shared columns are copied unchanged, name starts as NULL
            // and event_id as 0, and original_outbound_thread_id comes last to match its position.
            case 105:
                StringBuilder builder = new StringBuilder();
                // group_thread is computed per row by a correlated subquery that counts
                // participant rows with the same message_thread_id. A thread with 3 participants
                // gets 1, while one with 2 participants, or with no participant rows, gets 0.
                builder.append("INSERT INTO ")
                        .append(newTableName)
                        .append(" SELECT ")

                        // columns that existed on the prior version
                        .append("message_thread_id").append(
                        ", ").append("snippet").append(", ").append(
                        "max_message_id").append(", ").append(
                        "last_read_message_id").append(", ").append(
                        "max_deleted_message_id").append(", ").append(
                        "local_last_read_message_id").append(", ").append(
                        "local_max_deleted_message_id").append(", ")

                        // new columns
                        .append(" NULL AS ").append("name").append(
                                ", ")

                        .append(" (CASE WHEN (SELECT COUNT(*) FROM ").append(
                                "message_thread_participants").append(" WHERE ")
                                .append("message_thread_participants").append(".")
                                .append("message_thread_id")
                                .append("=")
                                .append(TABLE_NAME).append(".").append(
                                "message_thread_id")
                                .append(") > 2  THEN 1 ELSE 0 END) AS ").append(
                                "group_thread").append(", ")

                        .append(" 0 AS ").append("event_id").append(
                                ", ")
                        .append("original_outbound_thread_id")
                        .append(" FROM ")
                        .append(TABLE_NAME);

                database.execSQL(builder.toString());
                break;
            default:
                // Any other version fails here; the temporary table already exists at this point,
                // but the live table is unchanged.
                throw new RuntimeException(
                        "Please write the upgrade routine for version:" + oldVersion);
        }

    }

    /**
     * Creates the table in the layout of the given version.
     */
    public static void createTable(SQLiteDatabase database, int toVersion)
            throws SQLException {
        // Public entry that builds the live table in a chosen layout; a version without a case
        // throws before any statement runs.
        createTable(database, TABLE_NAME, toVersion);
    }

    /**
     * The index name is fixed and not derived from tableName, and SQLite index names are unique
     * per database, so each case drops the index before creating it on tableName. Without the
     * drop, IF NOT EXISTS would leave the index on the old table, and it would vanish when upgrade
     * drops that table.
     */
    private static void createTable(SQLiteDatabase database, String tableName,
            int targetVersion) throws SQLException {
        switch (targetVersion) {
            // Same columns and index as 137: name is VARCHAR(100), and group_thread and event_id
            // default to 0 for rows inserted without them.
            case 105: {
                StringBuilder builder = new StringBuilder();
                builder.append("CREATE TABLE IF NOT EXISTS ")
                        .append(tableName)
                        .append(" (")
                        .append("message_thread_id")
                        .append(" INTEGER PRIMARY KEY,")
                        .append("snippet")
                        .append(" TEXT,")
                        .append("max_message_id")
                        .append(" INTEGER,")
                        .append("last_read_message_id")
                        .append(" INTEGER,")
                        .append("max_deleted_message_id")
                        .append(" INTEGER,")
                        .append("local_last_read_message_id")
                        .append(" INTEGER,")
                        .append("local_max_deleted_message_id")
                        .append(" INTEGER,")

                        .append("name")
                        .append(" VARCHAR(100),")
                        .append("group_thread")
                        .append(" INTEGER DEFAULT 0,")

                        .append("event_id")
                        .append(" INTEGER DEFAULT 0,")

                        .append("original_outbound_thread_id")
                        .append(" INTEGER")
                        .append(");");

                database.execSQL(builder.toString());

                // create the indices
                database.execSQL(
                        "DROP INDEX IF EXISTS " + "message_threads_original_outbound_thread_id");

                builder = new StringBuilder();
                builder.append("CREATE INDEX IF NOT EXISTS ")
                        .append("message_threads_original_outbound_thread_id")
                        .append(" ON ").append(tableName)
                        .append(" (")
                        .append("original_outbound_thread_id")
                        .append(");");

                database.execSQL(builder.toString());
                break;
            }
            // Oldest layout: the same columns as 105 minus name, group_thread and event_id, with
            // the same index.
            case 97: {
                StringBuilder builder = new StringBuilder();
                builder.append("CREATE TABLE IF NOT EXISTS ")
                        .append(tableName)
                        .append(" (")
                        .append("message_thread_id")
                        .append(" INTEGER PRIMARY KEY,")
                        .append("snippet")
                        .append(" TEXT,")
                        .append("max_message_id")
                        .append(" INTEGER,")
                        .append("last_read_message_id")
                        .append(" INTEGER,")
                        .append("max_deleted_message_id")
                        .append(" INTEGER,")
                        .append("local_last_read_message_id")
                        .append(" INTEGER,")
                        .append("local_max_deleted_message_id")
                        .append(" INTEGER,")

                        .append("original_outbound_thread_id")
                        .append(" INTEGER")
                        .append(");");

                database.execSQL(builder.toString());

                // create the indices
                database.execSQL(
                        "DROP INDEX IF EXISTS " + "message_threads_original_outbound_thread_id");

                builder = new StringBuilder();
                builder.append("CREATE INDEX IF NOT EXISTS ")
                        .append("message_threads_original_outbound_thread_id")
                        .append(" ON ").append(tableName)
                        .append(" (")
                        .append("original_outbound_thread_id")
                        .append(");");

                database.execSQL(builder.toString());
                break;
            }

            // The current layout, identical in columns and index to 105. A new version needs its
            // own case here and a matching case in migrateRows.
            case 137:
                StringBuilder builder = new StringBuilder();
                builder.append("CREATE TABLE IF NOT EXISTS ")
                        .append(tableName)
                        .append(" (")
                        .append("message_thread_id")
                        .append(" INTEGER PRIMARY KEY,")
                        .append("snippet")
                        .append(" TEXT,")
                        .append("max_message_id")
                        .append(" INTEGER,")
                        .append("last_read_message_id")
                        .append(" INTEGER,")
                        .append("max_deleted_message_id")
                        .append(" INTEGER,")
                        .append("local_last_read_message_id")
                        .append(" INTEGER,")
                        .append("local_max_deleted_message_id")
                        .append(" INTEGER,")

                        .append("name")
                        .append(" VARCHAR(100),")
                        .append("group_thread")
                        .append(" INTEGER DEFAULT 0,")

                        .append("event_id")
                        .append(" INTEGER DEFAULT 0,")

                        .append("original_outbound_thread_id")
                        .append(" INTEGER")
                        .append(");");

                database.execSQL(builder.toString());

                // create the indices
                database.execSQL(
                        "DROP INDEX IF EXISTS " + "message_threads_original_outbound_thread_id");

                builder = new StringBuilder();
                builder.append("CREATE INDEX IF NOT EXISTS ")
                        .append("message_threads_original_outbound_thread_id")
                        .append(" ON ").append(tableName)
                        .append(" (")
                        .append("original_outbound_thread_id")
                        .append(");");

                database.execSQL(builder.toString());
                break;

                default:
                    // An unknown version throws before any SQL runs.
                    throw new RuntimeException("Please write the upgrade routine for version:" + targetVersion);
        }
    }
}
