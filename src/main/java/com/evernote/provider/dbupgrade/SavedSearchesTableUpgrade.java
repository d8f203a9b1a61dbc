/*
 * Builds the saved_searches table at the current layout or moves it to a newer one by copy and
 * swap: it creates saved_searches_new in the target layout, copies the rows over, drops the old
 * table and renames the new one in its place. createTable picks the column set by version
 * threshold, and migrateRows pairs each supported step version with one INSERT ... SELECT.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rebuilds saved_searches. Version 114 adds is_business; 116 adds the scope flags
 * is_personal_linked_notebooks and is_include_account. Copied rows get 0 in the new columns, and
 * the upgrade helper queues a saved-search sync that fills them in from the service.
 */
public class SavedSearchesTableUpgrade {
    private static final String TABLE_NAME = "saved_searches";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // 137 falls in the version >= 116 branch, so a fresh install gets all three flag columns.
        createTable(db, TABLE_NAME, 137);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // CREATE TABLE IF NOT EXISTS keeps any saved_searches_new left from an earlier run, so
        // emptying it here stops the copy from failing on a duplicate guid.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        // The drop comes only after the copy has run; migrateRows throws on an unhandled version
        // before this line, which leaves the old table in place.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        String columns = "guid VARCHAR(36) PRIMARY KEY,"
                + "name TEXT NOT NULL,"
                + "query TEXT NOT NULL,"
                + "format INTEGER NOT NULL DEFAULT 0,"
                + "usn INTEGER NOT NULL DEFAULT 0,"
                + "dirty INTEGER NOT NULL DEFAULT 0";
        // These are thresholds, not exact matches: 115 gets the 114 layout, and anything below 114
        // throws.
        if (version >= 116) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ","
                    + "is_business INTEGER NOT NULL DEFAULT 0,"
                    + "is_personal_linked_notebooks INTEGER NOT NULL DEFAULT 0,"
                    + "is_include_account INTEGER NOT NULL DEFAULT 0"
                    + ");");
        } else if (version >= 114) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + columns + ","
                    + "is_business INTEGER NOT NULL DEFAULT 0"
                    + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        String columns = "guid, name, query, format, usn, dirty";
        if (oldVersion == 114) {
            db.execSQL("INSERT INTO " + tableName + " (" + columns + ", is_business)"
                    + " SELECT " + columns + ", 0 AS is_business FROM " + TABLE_NAME);
        } else if (oldVersion == 116) {
            db.execSQL("INSERT INTO " + tableName + " (" + columns + ", is_business, is_personal_linked_notebooks, is_include_account)"
                    + " SELECT " + columns + ", is_business, 0 AS is_personal_linked_notebooks, 0 AS is_include_account FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
