package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase

/**
 * The account's business sync state in the usn_state table: the initial update count and the backfill flag.
 */
interface UsnStateStore {
    /** True while a business backfill is due. */
    val needsBackfill: Boolean

    var initialUpdateCount: Int

    var isBackfillingBusiness: Boolean

    /** Writes the first state into a new database. */
    fun createUsnState(database: SQLiteDatabase)
}
