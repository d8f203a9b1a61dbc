/*
 * Creates or rebuilds the workspaces_to_notebook table, one row per workspace and notebook GUID
 * pair. createTable uses the version 137 schema, while upgrade only creates the table at version
 * 122 and otherwise replaces it with an empty copy.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Created for migration/upgrade of the WorkspaceToNotebook table.
 */
object WorkspaceToNotebookTableUpgrade {

    /**
     * The first version in which this table was created
     */
    private const val FIRST_CREATED_VERSION = 122

    /**
     * Create the table
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase): Unit = createTable(db, "workspaces_to_notebook", 137)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        when (oldVersion) {
            // At 122, IF NOT EXISTS lets an existing table and its rows survive; later versions
            // lose all rows, since the rebuild copies nothing.
            FIRST_CREATED_VERSION -> createTable(db, "workspaces_to_notebook", oldVersion)
            else -> {
                val tempTableName = "workspaces_to_notebook" + "_new"
                createTable(db, tempTableName, oldVersion)
                // Empties a _new table left by an earlier run, which IF NOT EXISTS would otherwise
                // have kept.
                db.execSQL("DELETE FROM $tempTableName;")
                db.execSQL("DROP TABLE workspaces_to_notebook")
                db.execSQL("ALTER TABLE $tempTableName RENAME TO workspaces_to_notebook")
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
        when {
            // Both GUID columns are NOT NULL and form the primary key, so a repeated pair or a
            // missing GUID is rejected; versions below 122 throw.
            dbVersion >= FIRST_CREATED_VERSION -> database.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36) NOT NULL,
                        notebook_guid VARCHAR(36) NOT NULL,
                        PRIMARY KEY (workspace_guid, notebook_guid));
                        """.trimIndent())
            else -> throw RuntimeException("Please write the upgrade routine for version:$dbVersion")
        }
    }
}
