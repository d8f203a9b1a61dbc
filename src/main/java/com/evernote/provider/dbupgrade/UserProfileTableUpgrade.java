package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates user_profile, the cached profiles of people met through sharing and work chat, keyed by
 * user id. The table has had one layout since version 97.
 */
public class UserProfileTableUpgrade {
    private static final String TABLE_NAME = "user_profile";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, 137);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        if (version < 97) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "user_id INTEGER PRIMARY KEY,"
                + "name TEXT,"
                + "email TEXT,"
                + "username TEXT,"
                + "time_joined INTEGER,"
                + "photo_last_updated INTEGER,"
                + "photo_url TEXT,"
                + "same_business INTEGER NOT NULL DEFAULT 0"
                + ");");
    }
}
