/*
 * Builds usn_state at the current layout and seeds its single row, or moves the table forward one
 * step: it creates usn_state_new in the target layout, copies the row, drops the old table and
 * renames the new one. createTable picks a column set by threshold, and migrateRows has one INSERT
 * ... SELECT per supported step, each reading the columns of the layout before it.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Rebuilds usn_state, the one-row table that holds the account's sync high-water marks. Version 86
 * adds business_usn, 97 adds msg_max_event_id and 122 adds initial_update_count and
 * is_backfilling_business. Callers only ever update the row, so a new table gets it at once.
 */
public class SyncStateTableUpgrade {
    private static final String TABLE_NAME = "usn_state";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
        ContentValues values = new ContentValues();
        values.put("usn", 0);
        // Only usn is set here; the other columns take their DEFAULT 0, so the seeded row is all
        // zeros.
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Copies the one row into the layout of oldVersion; the columns that layout adds start at 0.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        // Empties a _new table that IF NOT EXISTS may have kept from an earlier run, so the table
        // doesn't end up with two rows.
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // These are thresholds: 137 and 122 get all five columns, 100 gets three, 90 gets two, and
        // anything below 86 throws.
        if (version >= 122) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "usn INTEGER DEFAULT 0,"
                    + "business_usn INTEGER DEFAULT 0,"
                    + "msg_max_event_id INTEGER DEFAULT 0,"
                    + "initial_update_count INTEGER NOT NULL DEFAULT 0,"
                    + "is_backfilling_business INTEGER NOT NULL DEFAULT 0"
                    + ");");
        } else if (version >= 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "usn INTEGER DEFAULT 0,"
                    + "business_usn INTEGER DEFAULT 0,"
                    + "msg_max_event_id INTEGER DEFAULT 0"
                    + ");");
        } else if (version >= 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                    + "usn INTEGER DEFAULT 0,"
                    + "business_usn INTEGER DEFAULT 0"
                    + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 86) {
            // The copies name no target columns, so each SELECT must give its values in the new
            // table's column order; for example, at step 97 the old usn and business_usn come
            // first and msg_max_event_id is set to 0.
            db.execSQL("INSERT INTO " + tableName + " SELECT usn, 0 AS business_usn FROM " + TABLE_NAME);
        } else if (oldVersion == 97) {
            db.execSQL("INSERT INTO " + tableName + " SELECT usn, business_usn, 0 AS msg_max_event_id FROM " + TABLE_NAME);
        } else if (oldVersion == 122) {
            db.execSQL("INSERT INTO " + tableName + " SELECT usn, business_usn, msg_max_event_id,"
                    + " 0 AS initial_update_count, 0 AS is_backfilling_business FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
