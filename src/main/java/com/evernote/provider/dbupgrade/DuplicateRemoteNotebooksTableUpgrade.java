/*
 * Creates and migrates the table of duplicate remote notebooks. Before schema version 122 it is
 * named duplicate_linked_notebooks; from 122 on it is named duplicate_remote_notebooks. upgrade
 * decides which existing table to read and which name the result should carry. It then builds a
 * "_new" table with the old version's schema, copies rows into it through migrateRows, drops the
 * source and renames the copy. The private createTable maps versions 110, 122 and 137 to their
 * CREATE statements, and each of these also rebuilds the notebook_guid index on the table just
 * made.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import com.evernote.provider.DataQueries;

import query.Converter;

public class DuplicateRemoteNotebooksTableUpgrade {
    private static final int FIRST_CREATED_VERSION = 110;
    private static final String TABLE_NAME_VERSION_8_0 = "duplicate_remote_notebooks";
    private static final String TABLE_NAME_VERSION_PRE_8_0 = "duplicate_linked_notebooks";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME_VERSION_8_0, 137);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String oldTableName;
        String baseTableName;

        // At 110 only the legacy-named table is created, without the remote_source and
        // notebook_usn columns. Nothing is copied or dropped.
        if (oldVersion == 110) {
            createTable(db, TABLE_NAME_VERSION_PRE_8_0, oldVersion);

        } else {
            if (oldVersion == 122) {
                // Either table name may exist at this version; migrate from the legacy table
                // unless only the new one is present.
                List<String> tableNames = DataQueries.queryTable("sqlite_master").columns("name")
                        .where("type='table'")
                        .query(db)
                        .toList(Converter.STRING);

                // The names of all tables, read from sqlite_master, decide the case. If both names
                // exist, the legacy table is read and the new-named one is dropped first, so the
                // final rename has a free target. If only the new name exists, that table is read
                // and replaced in place. Otherwise the legacy table is read.
                boolean legacyTableExists = tableNames.contains(TABLE_NAME_VERSION_PRE_8_0);
                boolean newTableExists = tableNames.contains(TABLE_NAME_VERSION_8_0);

                oldTableName = newTableExists && !legacyTableExists
                        ? TABLE_NAME_VERSION_8_0
                        : TABLE_NAME_VERSION_PRE_8_0;

                // From 122 on, the result always carries the new name, whichever table was read.
                baseTableName = TABLE_NAME_VERSION_8_0;
                if (legacyTableExists && newTableExists) {
                    db.execSQL("DROP TABLE " + TABLE_NAME_VERSION_8_0);
                }
            } else {
                // Other versions need no lookup. Below 122 the legacy name is both source and
                // target; from 122 up the new name is. For example, oldVersion 137 reads and
                // rewrites duplicate_remote_notebooks.
                oldTableName = oldVersion < 122
                        ? TABLE_NAME_VERSION_PRE_8_0
                        : TABLE_NAME_VERSION_8_0;

                baseTableName = oldTableName;
            }

            // The copy gets the source's schema version, not the current one. Versions other than
            // 110, 122 and 137 make createTable throw before the copy exists.
            String tempTableName = baseTableName + "_new";
            createTable(db, tempTableName, oldVersion);
            // IF NOT EXISTS reuses a _new table left by an earlier interrupted run, so its rows
            // are cleared before copying.
            db.execSQL("DELETE FROM " + tempTableName + ";");
            migrateRows(db, tempTableName, oldTableName, oldVersion);
            // The source must be dropped before the rename gives the copy baseTableName. The
            // notebook_guid index built on the copy stays with it through the rename.
            db.execSQL("DROP TABLE " + oldTableName);
            db.execSQL("ALTER TABLE " + tempTableName + " RENAME TO " + baseTableName);
        }
    }

    /**
     * Only a 122 source is copied. Each row keeps guid, usn, share_name, share_key, stack,
     * notebook_guid and permissions. remote_source and notebook_usn are set to 0 rather than read.
     * The SELECT fills columns by position, so its order must match the CREATE statement.
     */
    private static void migrateRows(SQLiteDatabase db, String newTableName, String oldTableName, int oldVersion) {
        if (oldVersion == 122) {
            String sql1 = new StringBuilder()
                    .append("INSERT INTO ").append(newTableName)
                    .append(" SELECT ").append("guid").append(", ")
                    .append("usn").append(", share_name, share_key, stack, ")
                    .append("notebook_guid").append(", permissions,  0 AS ")
                    .append("remote_source").append(",  0 AS ").append("notebook_usn")
                    .append(" FROM ").append(oldTableName)
                    .toString();
            db.execSQL(sql1);
        }
    }

    /**
     * Versions 122 and 137 share one schema. Version 110 lacks the last two columns, remote_source
     * and notebook_usn.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 137) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,")
                    .append("usn").append(" INTEGER NOT NULL,share_name TEXT,share_key TEXT,stack VARCHAR(100),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,permissions INTEGER DEFAULT 0,")
                    .append("remote_source").append(" INTEGER DEFAULT 0,")
                    .append("notebook_usn").append(" INTEGER DEFAULT 0")
                    .append(");")
                    .toString()
            );
            // SQLite index names are global to the database, not per table, so the index is
            // dropped first. Otherwise CREATE INDEX IF NOT EXISTS would find it still on the old
            // table and skip creating it on tableName.
            db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ")
                    .append("duplicate_remote_notebooks_notebook_guid")
                    .append(" ON ").append(tableName)
                    .append(" (").append("notebook_guid")
                    .append(");")
                    .toString());
        } else if (version == 110) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,")
                    .append("usn").append(" INTEGER NOT NULL,share_name TEXT,share_key TEXT,stack VARCHAR(100),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,permissions INTEGER DEFAULT 0")
                    .append(");")
                    .toString()
            );
            db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ")
                    .append("duplicate_remote_notebooks_notebook_guid")
                    .append(" ON ").append(tableName)
                    .append(" (").append("notebook_guid")
                    .append(");")
                    .toString());
        } else if (version == 122) {
            db.execSQL(new StringBuilder()
                    .append("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName)
                    .append(" (").append("guid").append(" VARCHAR(36) PRIMARY KEY,")
                    .append("usn").append(" INTEGER NOT NULL,share_name TEXT,share_key TEXT,stack VARCHAR(100),")
                    .append("notebook_guid").append(" VARCHAR(36) NOT NULL,permissions INTEGER DEFAULT 0,")
                    .append("remote_source").append(" INTEGER DEFAULT 0,")
                    .append("notebook_usn").append(" INTEGER DEFAULT 0")
                    .append(");")
                    .toString()
            );
            db.execSQL("DROP INDEX IF EXISTS " + "duplicate_remote_notebooks_notebook_guid");
            db.execSQL(new StringBuilder()
                    .append("CREATE INDEX IF NOT EXISTS ")
                    .append("duplicate_remote_notebooks_notebook_guid")
                    .append(" ON ").append(tableName)
                    .append(" (").append("notebook_guid")
                    .append(");")
                    .toString());
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
