/*
 * Builds the task table at the current layout or moves it to a newer one. The step to 127 just
 * creates the table, while later steps create task_new in the target layout, copy the rows, drop
 * the old table and rename the new one. createTable shares one base column list and appends the
 * version-136 columns by threshold, and migrateRows copies only the base columns named in
 * COLUMNS_127.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates and rebuilds the task table, which holds both tasks (data_type 0) and task lists
 * (data_type 1), keyed by guid. It first appears in version 127; version 136 adds the repeat rule
 * (rule_id), is_include_time_in_due_time and reminder_type.
 */
public class TaskTableUpgrade {
    private static final String TABLE_NAME = "task";

    /**
     * Names the base columns in the order createTable declares them, so the INSERT and SELECT in
     * migrateRows line up column by column.
     */
    private static final String COLUMNS_127 = "guid, task_list_id, task_list_title, parent_id, title, description,"
            + " due_time, reminder_time, create_time, updated_time, finished_time, sync_time, sync_state,"
            + " task_state, active, dirty, data_type, special_list_type, sort_type, sort_index";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    /**
     * Version 127 creates the table; later versions copy every row into the new layout, the added
     * columns taking their defaults.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // The step to 127 has no older table to copy from, so it only creates one; CREATE TABLE IF
        // NOT EXISTS leaves an existing task table alone.
        if (oldVersion == 127) {
            createTable(db, TABLE_NAME, oldVersion);
            return;
        }
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // Clears any task_new kept by IF NOT EXISTS, so copied guids don't clash on the primary
        // key.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // task_state and active default to 1, not 0, so a row inserted without them starts with
        // both set to 1.
        String columns = "guid VARCHAR(36) PRIMARY KEY,"
                + "task_list_id VARCHAR(36),"
                + "task_list_title TEXT,"
                + "parent_id VARCHAR(36),"
                + "title TEXT,"
                + "description TEXT,"
                + "due_time INTEGER DEFAULT 0,"
                + "reminder_time INTEGER DEFAULT 0,"
                + "create_time INTEGER DEFAULT 0,"
                + "updated_time INTEGER DEFAULT 0,"
                + "finished_time INTEGER DEFAULT 0,"
                + "sync_time INTEGER DEFAULT 0,"
                + "sync_state INTEGER DEFAULT 0,"
                + "task_state INTEGER DEFAULT 1,"
                + "active INTEGER DEFAULT 1,"
                + "dirty INTEGER DEFAULT 0,"
                + "data_type INTEGER DEFAULT 0,"
                + "special_list_type INTEGER DEFAULT 0,"
                + "sort_type INTEGER DEFAULT 0,"
                + "sort_index INTEGER DEFAULT 0";
        if (version >= 136) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ","
                    + "rule_id VARCHAR(36),"
                    + "is_include_time_in_due_time INTEGER DEFAULT 0,"
                    + "reminder_type INTEGER DEFAULT 0"
                    + ");");
        } else if (version >= 127) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 136) {
            // Both sides name COLUMNS_127, so in every copied row rule_id is NULL, and
            // is_include_time_in_due_time and reminder_type take their default of 0.
            db.execSQL("INSERT INTO " + tableName + " (" + COLUMNS_127 + ") SELECT " + COLUMNS_127 + " FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
