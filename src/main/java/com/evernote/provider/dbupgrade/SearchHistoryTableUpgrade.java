/*
 * Creates search_history at the current layout, or rebuilds it through a search_history_new copy
 * that is renamed over the old table once the rows are in. Every version from 93 up uses one
 * layout, and only the step to 93 has a row copy.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rebuilds search_history, the queries the user ran, newest by updated. Version 93 adds
 * is_business, which tells personal from business searches; older rows are personal.
 */
public class SearchHistoryTableUpgrade {
    private static final String TABLE_NAME = "search_history";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // Clears any rows left in a _new table that IF NOT EXISTS kept from an earlier run, before
        // the copy.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version >= 93) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "query TEXT NOT NULL UNIQUE,"
                    + "updated INTEGER,"
                    + "is_business INTEGER DEFAULT 0"
                    + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 93) {
            // Copies _id and updated unchanged, so row ids and the ordering by updated survive the
            // rebuild; each row is marked personal with 0.
            db.execSQL("INSERT INTO " + tableName + " SELECT _id, query, updated, 0 AS is_business FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
