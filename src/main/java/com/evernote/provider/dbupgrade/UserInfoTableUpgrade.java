package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rebuilds user_info, the people a notebook is shared with. shared_nb points at its rows by rowid,
 * so a rebuild copies the rowid along with the columns.
 */
public class UserInfoTableUpgrade {
    private static final String TABLE_NAME = "user_info";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    /**
     * Version 86 creates the table; 90 rebuilds it in the same layout, keeping each row's rowid.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        if (oldVersion == 86) {
            createTable(db, TABLE_NAME, oldVersion);
            return;
        }
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version >= 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "user_id INTEGER,"
                    + "name TEXT,"
                    + "email TEXT"
                    + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 90) {
            db.execSQL("INSERT INTO " + tableName + " (rowid, user_id, name, email)"
                    + " SELECT rowid, user_id, name, email FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
