package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Creates task_rule, the repeat rules that tasks name by rule_id, with the time each was last
 * synced. The table first appears in version 136.
 */
public class TaskRuleTableUpgrade {
    private static final String TABLE_NAME = "task_rule";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        upgrade(db, 137);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        if (version < 136) {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "rule_id VARCHAR(36) PRIMARY KEY,"
                + "sync_time INTEGER DEFAULT 0"
                + ");");
    }
}
