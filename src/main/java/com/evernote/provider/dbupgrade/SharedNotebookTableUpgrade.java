package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rebuilds shared_nb, which links a notebook to the user_info rows of the people it is shared
 * with. Until version 103 the notebook column was named linked_notebook_guid.
 */
public class SharedNotebookTableUpgrade {
    private static final String TABLE_NAME = "shared_nb";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    /**
     * Version 86 creates the table; later versions copy every link into the new layout.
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
        if (version >= 103) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "notebook_guid VARCHAR(36) NOT NULL,"
                    + "user_row_id INTEGER NOT NULL,"
                    + "PRIMARY KEY (notebook_guid, user_row_id)"
                    + ");");
        } else if (version >= 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "linked_notebook_guid VARCHAR(36) NOT NULL,"
                    + "user_row_id INTEGER NOT NULL,"
                    + "PRIMARY KEY (linked_notebook_guid, user_row_id)"
                    + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 90 || oldVersion == 101 || oldVersion == 103) {
            // Positional copy: the notebook column comes first in every layout.
            db.execSQL("INSERT INTO " + tableName + " SELECT * FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
