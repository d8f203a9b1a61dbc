/*
 * Creates the workspaces table and migrates it across schema versions 122 to 125. upgrade builds
 * workspaces_new with the schema createTable picks for oldVersion, has migrateRows copy rows from
 * the current workspaces table into it, then drops workspaces and renames the new table into its
 * place. createTable chooses among four schemas by lower version bounds, and migrateRows fills the
 * columns each step adds with fixed values. The public createTable uses version 137, which gets
 * the newest schema.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.model.WorkspaceJoinPolicy

/**
 * Created for migration/upgrade of the Workspaces table.
 */
object WorkspacesTableUpgrade {

    /**
     * The first version in which this table was created
     */
    private const val FIRST_CREATED_VERSION = 122

    /**
     * Create the table
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase): Unit = createTable(db, "workspaces", 137)

    /**
     * oldVersion picks both the schema of the rebuilt table and the copy statement in migrateRows,
     * so the two must agree column for column.
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        when (oldVersion) {
            // At 122 the table is only created; IF NOT EXISTS leaves an existing workspaces table
            // and its rows untouched.
            FIRST_CREATED_VERSION -> createTable(db, "workspaces", oldVersion)
            else -> {
                val tempTableName = "workspaces_new"
                createTable(db, tempTableName, oldVersion)

                // IF NOT EXISTS keeps a workspaces_new left by an earlier run, with its rows and
                // its old columns; this DELETE removes the rows so migrateRows starts from an
                // empty table.
                db.execSQL("DELETE FROM $tempTableName;")

                // Migrate the data to the new table
                migrateRows(db, tempTableName, oldVersion)

                // The copy must run before this DROP because its SELECT reads from workspaces, and
                // the DROP must come before the rename, which fails while a workspaces table still
                // exists.
                db.execSQL("DROP TABLE workspaces")
                db.execSQL("ALTER TABLE $tempTableName RENAME TO workspaces")
            }
        }
    }

    /**
     * Runs one INSERT ... SELECT that copies every workspaces row into the new table, naming each
     * target column and supplying constants for the added ones. Versions other than 123, 124 and
     * 125 match no branch, so for oldVersion 130, for example, nothing is copied and the rebuilt
     * table ends empty.
     */
    private fun migrateRows(db: SQLiteDatabase, tempTableName: String, oldVersion: Int) {
        when (oldVersion) {
            123 -> {
                // For 123 the SELECT reads only columns the 122 schema also has and sets
                // workspace_restrictions, workspace_update_count and needs_catch_up to 0;
                // my_workspace is not read and is missing from the 123 schema, so its values are
                // lost.
                db.execSQL("""
                        INSERT INTO $tempTableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        0 AS workspace_restrictions,
                        0 AS workspace_update_count,
                        0 AS needs_catch_up
                        FROM workspaces;
                        """.trimIndent())
            }
            124 -> {
                // For 124 the restriction, update-count and catch-up values are carried over, and
                // only notebook_restrictions starts at 0.
                db.execSQL("""
                        INSERT INTO $tempTableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        0 AS notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up
                        FROM workspaces;
                        """.trimIndent())
            }
            125 -> {
                // For 125, is_dirty becomes 0, description_text becomes NULL and workspace_type
                // becomes the ordinal of WorkspaceJoinPolicy.DISCOVERABLE rather than the column
                // default of 1; an ordinal follows declaration order, so reordering that enum
                // changes the value written here.
                db.execSQL("""
                        INSERT INTO $tempTableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        is_dirty,
                        description_text,
                        workspace_type)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        0 AS is_dirty,
                        NULL AS description_text,
                        ${WorkspaceJoinPolicy.DISCOVERABLE.ordinal} AS workspace_type
                        FROM workspaces;
                        """.trimIndent())
            }
        }
    }

    /**
     * Create the table in the DB
     *
     * @param dbVersion The DB version whose schema is created
     */
    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, dbVersion: Int) {
        // Branches are tested top to bottom and the first bound met wins: 137 and 125 get the
        // newest schema, 124 the second, 123 the third, 122 the fourth, and 121 throws. usn and
        // backing_notebook_guid are NOT NULL in every schema, so copying a row with NULL there
        // makes the migration INSERT fail.
        when {
            // Adds is_dirty, description_text and workspace_type to the 124 columns;
            // workspace_type has no declared type, so SQLite gives it no type affinity and stores
            // values as given.
            dbVersion >= 125 -> database.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0,
                        is_dirty INTEGER DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type DEFAULT 1
                        );
                        """.trimIndent())
            // The 123 schema plus notebook_restrictions, which defaults to 0.
            dbVersion >= 124 -> database.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent())
            // Drops my_workspace from the 122 schema and adds workspace_restrictions,
            // workspace_update_count and needs_catch_up, each defaulting to 0.
            dbVersion >= 123 -> database.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """.trimIndent())
            // The 122 schema, the only one with my_workspace and without the restriction and
            // catch-up columns.
            dbVersion >= FIRST_CREATED_VERSION -> database.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        my_workspace INTEGER DEFAULT 0,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER);
                        """.trimIndent())
            else -> throw RuntimeException("Please write the upgrade routine for version:$dbVersion")
        }
    }
}
