package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates string_grouping_lookup, which the notebook triggers read to file a name under a group by
 * its first character (start_char to group_char). A character with no row is grouped under its
 * upper case. The table first appears in version 118.
 */
public class StringGroupingLookupTableUpgrade {
    private static final String TABLE_NAME = "string_grouping_lookup";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        upgrade(db, 137);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        if (version < 118) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "start_char TEXT PRIMARY KEY,"
                + "group_char TEXT DEFAULT NULL"
                + ");");
    }
}
