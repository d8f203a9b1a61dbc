/*
 * Creates and rebuilds the data_loss_reports table. Its rows are keyed by a 36-character guid, and
 * error_code defaults to the value of ErrorCode.UNKNOWN. createTable(db) builds the schema tagged
 * 137. upgrade takes the schema version the database had and either creates the table outright or
 * rebuilds it through a "_new" copy. The private createTable is the single place that maps a
 * version number to its CREATE statement.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import errors.ErrorCode;

public final class DataLossReportsTableUpgrade {
    private static final int FIRST_CREATED_VERSION = 115;
    private static final String TABLE_NAME = "data_loss_reports";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 137);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        // At 115 the table is only created. CREATE TABLE IF NOT EXISTS leaves an existing
        // data_loss_reports table and its rows as they are.
        if (oldVersion == 115) {
            createTable(db, TABLE_NAME, oldVersion);
            return;
        }
        // On the rebuild path the copy is built with the old schema, emptied in case an earlier
        // run left rows, and passed through migrateRows. Then the original is dropped and the copy
        // takes its name. The drop must come before the rename, because the name is taken until
        // then.
        String tempTableName = TABLE_NAME + "_new";
        createTable(db, tempTableName, oldVersion);
        db.execSQL("DELETE FROM " + tempTableName + ";");
        migrateRows(db, tempTableName, oldVersion);
        db.execSQL("DROP TABLE data_loss_reports");
        db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + TABLE_NAME);
    }

    /**
     * Only 115 and 137 are known, and both emit the same columns. Any other version throws before
     * a statement runs, so upgrade leaves the database unchanged in that case.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,")
                    .append("error_code").append(" INTEGER DEFAULT ").append(ErrorCode.UNKNOWN.getValue()).append(",")
                    .append("param").append(" TEXT,")
                    .append("do_not_prompt_user").append(" INTEGER DEFAULT 0")
                    .append(");")
                    .toString());
        } else if (version == 115) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,")
                    .append("error_code").append(" INTEGER DEFAULT ").append(ErrorCode.UNKNOWN.getValue()).append(",")
                    .append("param").append(" TEXT,")
                    .append("do_not_prompt_user").append(" INTEGER DEFAULT 0")
                    .append(");")
                    .toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    }
}
