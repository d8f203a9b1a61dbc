/*
 * Creates or rebuilds the workspaces_membership table, whose rows are keyed by workspace GUID,
 * recipient type and recipient id. createTable uses the version 137 schema, while upgrade either
 * just creates the table or swaps in an empty copy built for oldVersion.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Created for migration/upgrade of the Workspace Membership table.
 */
object WorkspaceMembershipTableUpgrade {
    /**
     * This value is the oldVersion that only creates the table, and also the lowest version
     * createTable accepts.
     */
    private const val FIRST_CREATED_VERSION = 123

    /**
     * Create the table
     */
    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase): Unit = createTable(db, "workspaces_membership", 137)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        // At 123, IF NOT EXISTS keeps any existing table and its rows; every other version goes
        // through the rebuild, which copies no rows.
        when (oldVersion) {
            FIRST_CREATED_VERSION -> createTable(db, "workspaces_membership", oldVersion)
            else -> {
                val tempTableName = "workspaces_membership_new"
                createTable(db, tempTableName, oldVersion)
                // Empties a leftover workspaces_membership_new that IF NOT EXISTS would have kept
                // with its rows.
                db.execSQL("DELETE FROM $tempTableName;")
                db.execSQL("DROP TABLE workspaces_membership")
                db.execSQL("ALTER TABLE $tempTableName RENAME TO workspaces_membership")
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
            // Every version from 123 up shares one schema; oldVersion 122, for example, reaches
            // the rebuild and throws here before any table is dropped.
            dbVersion >= FIRST_CREATED_VERSION -> database.execSQL("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36),
                        recipient_type INTEGER,
                        recipient_id INTEGER,
                        sharer_user_id INTEGER,
                        entity_owner_id INTEGER,
                        service_created INTEGER,
                        service_updated INTEGER,
                        privilege INTEGER,
                        restrictions_for_manage INTEGER,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id));
                        """.trimIndent())
            else -> throw RuntimeException("Please write the upgrade routine for version:$dbVersion")
        }
    }
}
