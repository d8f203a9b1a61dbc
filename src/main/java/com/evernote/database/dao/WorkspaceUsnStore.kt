/*
 * Stores the account's business sync state in the usn_state table. Each getter queries one column
 * through DataQueries and each setter writes it through NotebookDbUtil, so nothing is cached.
 * createUsnState seeds business_usn and initial_update_count at 0 and backfilling at true, so
 * needsBackfill holds until a non-zero count is saved or backfilling is turned off.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import app.notebook.NotebookDbUtil
import com.evernote.client.Account
import com.evernote.provider.DataQueries
import query.Converter

internal class WorkspaceUsnStore(private val account: Account) : UsnStateStore {

    /**
     * Reads both columns, each with its own query.
     */
    override val needsBackfill: Boolean
        get() = isBackfillingBusiness && initialUpdateCount == 0

    override var initialUpdateCount: Int
        get() = DataQueries.table("usn_state")
            .field("initial_update_count")
            .execute(account)
            .getSingleValue(Converter.INT)
            .get().toInt()
        set(updateCount) {
            NotebookDbUtil.updateUsnStateForAccount(account) {
                put("initial_update_count", updateCount)
            }
        }

    override var isBackfillingBusiness: Boolean
        get() = DataQueries.table("usn_state")
            .field("is_backfilling_business")
            .execute(account)
            .getSingleValue(Converter.BOOLEAN)
            .get()
        set(backFilling) {
            NotebookDbUtil.updateUsnStateForAccount(account) {
                put("is_backfilling_business", backFilling)
            }
        }

    override fun createUsnState(database: SQLiteDatabase) {
        NotebookDbUtil.updateUsnState(database) { put("business_usn", 0) }
        NotebookDbUtil.updateUsnState(database) { put("initial_update_count", 0) }
        NotebookDbUtil.updateUsnState(database) { put("is_backfilling_business", true) }
    }
}
