/*
 * Creates and rebuilds the identities table, whose rows are keyed by an integer identity_id.
 * createTable(db) builds the schema tagged 137, and createTable(db, version) builds the live table
 * at an older schema. upgrade rebuilds the table under the old version's schema through a "_new"
 * copy. The private createTable holds one CREATE statement per known version and throws for any
 * other.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class IdentitiesTableUpgrade {
    private static final String TABLE_NAME = "identities";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // The order is: create the copy, empty it, pass it through migrateRows, then drop the live
        // table and rename the copy. migrateRows throws for every version but 108, and it runs
        // before the drop. If it throws, the live identities table remains and only the _new table
        // has been made.
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Columns grow by version. 97 has nine columns, 100 adds blocked_timestamp, 105 adds event_id
     * with default 0, and 108 adds photo_last_updated for twelve. 137 matches 108. For example,
     * createTable(db, 105) yields eleven columns with no photo_last_updated.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName + " (identity_id INTEGER PRIMARY KEY,"
                    + "contact_id TEXT,"
                    + "name TEXT,"
                    + "contact_type INTEGER,"
                    + "photo_url TEXT,"
                    + "photo_last_updated INTEGER,"
                    + "user_id INTEGER,"
                    + "deactivated INTEGER,"
                    + "same_business INTEGER,"
                    + "blocked_timestamp INTEGER,"
                    + "event_id INTEGER DEFAULT 0,"
                    + "blocked INTEGER"
                    + ");");

        } else if (version == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName + " (identity_id INTEGER PRIMARY KEY,"
                    + "contact_id TEXT,"
                    + "name TEXT,"
                    + "contact_type INTEGER,"
                    + "photo_url TEXT,"
                    + "user_id INTEGER,"
                    + "deactivated INTEGER,"
                    + "same_business INTEGER,"
                    + "blocked INTEGER"
                    + ");");

        } else if (version == 100) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName + " (identity_id INTEGER PRIMARY KEY,"
                    + "contact_id TEXT,"
                    + "name TEXT,"
                    + "contact_type INTEGER,"
                    + "photo_url TEXT,"
                    + "user_id INTEGER,"
                    + "deactivated INTEGER,"
                    + "same_business INTEGER,"
                    + "blocked_timestamp INTEGER,"
                    + "blocked INTEGER"
                    + ");");

        } else if (version == 105) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName + " (identity_id INTEGER PRIMARY KEY,"
                    + "contact_id TEXT,"
                    + "name TEXT,"
                    + "contact_type INTEGER,"
                    + "photo_url TEXT,"
                    + "user_id INTEGER,"
                    + "deactivated INTEGER,"
                    + "same_business INTEGER,"
                    + "blocked_timestamp INTEGER,"
                    + "event_id INTEGER DEFAULT 0,"
                    + "blocked INTEGER"
                    + ");");

        } else if (version == 108) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName + " (identity_id INTEGER PRIMARY KEY,"
                    + "contact_id TEXT,"
                    + "name TEXT,"
                    + "contact_type INTEGER,"
                    + "photo_url TEXT,"
                    + "photo_last_updated INTEGER,"
                    + "user_id INTEGER,"
                    + "deactivated INTEGER,"
                    + "same_business INTEGER,"
                    + "blocked_timestamp INTEGER,"
                    + "event_id INTEGER DEFAULT 0,"
                    + "blocked INTEGER"
                    + ");");

        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * This check gates upgrade: only a table at version 108 gets past it to the drop and rename.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion != 108) {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
