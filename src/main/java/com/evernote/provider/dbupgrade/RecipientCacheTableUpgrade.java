/*
 * Creates and rebuilds the recipient_cache table, a six-column table with an integer id key and
 * text columns source, external_id, formatted_name, extra and photo_url. Both createTable
 * overloads and upgrade route to a private builder that takes the table name. upgrade uses it to
 * create a _new twin, clear it and call migrateRows, then drop the live table and rename the twin
 * into place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecipientCacheTableUpgrade {

    private static final String TABLE_NAME = "recipient_cache";


    public static void createTable(final SQLiteDatabase db) throws SQLException {
        // Unlike the outbound tables, this table's default schema version is 1.
        createTable(db, TABLE_NAME, 1);
    }


    public static void createTable(final SQLiteDatabase db, int currentVersion) throws SQLException {
        createTable(db, TABLE_NAME, currentVersion);
    }


    private static void createTable(final SQLiteDatabase db, final String tableName, int currentVersion) throws SQLException {
        // Only version 1 has a layout; for any other value the method runs no SQL and throws
        // nothing.
        if (currentVersion == 1) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY, ");
            schema.append("source").append(" TEXT, ");
            schema.append("external_id").append(" TEXT, ");
            schema.append("formatted_name").append(" TEXT, ");
            schema.append("extra").append(" TEXT, ");
            schema.append("photo_url").append(" TEXT);");

            db.execSQL(schema.toString());
        } else if (currentVersion == 1) {
            StringBuilder schema = new StringBuilder();
            schema.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
            schema.append("id").append(" INTEGER PRIMARY KEY, ");
            schema.append("source").append(" TEXT, ");
            schema.append("external_id").append(" TEXT, ");
            schema.append("formatted_name").append(" TEXT, ");
            schema.append("extra").append(" TEXT, ");
            schema.append("photo_url").append(" TEXT);");

            db.execSQL(schema.toString());
        }
    }


    public static void upgrade(final SQLiteDatabase db, int curVersion) throws SQLException {
        createTable(db, TABLE_NAME + "_new", curVersion);
        // Clears rows that CREATE TABLE IF NOT EXISTS would keep in a _new table left over from an
        // earlier run.
        db.execSQL("DELETE FROM " + TABLE_NAME + "_new;");
        migrateRows(db, TABLE_NAME + "_new", curVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + TABLE_NAME + "_new RENAME TO " + TABLE_NAME);
    }


    private static void migrateRows(SQLiteDatabase db, String destTable, int currentVersion) {
    }
}
