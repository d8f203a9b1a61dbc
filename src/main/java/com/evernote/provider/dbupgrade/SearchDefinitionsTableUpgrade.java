/*
 * Creates search_definitions at the current layout, or rebuilds it by copying rows into
 * search_definitions_new and swapping that table in. There is one layout here, so every version
 * from 93 up gets the same columns, and only the step to 93 has a row copy.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rebuilds search_definitions, the cached server-side searches whose hits stand in
 * search_results. Version 93 adds is_business; older definitions are personal.
 */
public class SearchDefinitionsTableUpgrade {
    private static final String TABLE_NAME = "search_definitions";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // Empties a _new table that CREATE TABLE IF NOT EXISTS may have kept, so copied _id values
        // don't clash with rows already in it.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version >= 93) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "grammar TEXT NOT NULL,"
                    + "words TEXT,"
                    + "type INTEGER NOT NULL DEFAULT 0,"
                    + "linked_notebook_guid VARCHAR(36),"
                    + "usn INTEGER NOT NULL,"
                    + "is_business INTEGER NOT NULL DEFAULT 0"
                    + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 93) {
            // The copy names no target columns, so the old table must have exactly these six
            // columns in this order; is_business is appended as 0, and each _id is kept.
            db.execSQL("INSERT INTO " + tableName + " SELECT _id, grammar, words, type, linked_notebook_guid, usn,"
                    + " 0 AS is_business FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
