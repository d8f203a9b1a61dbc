/*
 * Creates the note_upload_state table, keyed by note GUID with an edited_during_upload flag that
 * defaults to 0, or replaces it with an empty copy during an upgrade.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

/**
 * Created for migration/upgrade of the Upload State table.
 */
object UploadStateTableUpgrade {
    const val TABLE_NAME = "note_upload_state"

    /**
     * Create the table
     */
    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, dbVersion: Int = 137): Unit = createTable(db, TABLE_NAME, dbVersion)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, oldVersion: Int) {
        // upgrade builds a table of the same shape under the _new name, empties it, drops the
        // original and renames the new one into place, so no rows are copied; the DROP must come
        // first, since the rename fails while note_upload_state exists.
        val tempTableName = "${TABLE_NAME}_new"
        createTable(db, tempTableName, oldVersion)
        db.execSQL("DELETE FROM $tempTableName;")
        db.execSQL("DROP TABLE $TABLE_NAME")
        db.execSQL("ALTER TABLE $tempTableName RENAME TO $TABLE_NAME")
    }

    /**
     * Create the table in the DB
     *
     * @param dbVersion The DB version whose schema is created
     */
    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String = TABLE_NAME, dbVersion: Int = 137) {
        // Only 121 and 137 have a schema here, and both get the same one; any other version, such
        // as 130, throws RuntimeException before any table changes.
        when (dbVersion) {
            121, 137 -> database.execSQL("""
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent())
            else -> throw RuntimeException("Please write the upgrade routine for version:$dbVersion")
        }

    }
}
