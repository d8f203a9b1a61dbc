package com.evernote.client

/**
 * Counts the notes in an account's trash: its own notes, or the linked notes of its business notebooks.
 */
class TrashCounter(private val account: Account) {

    fun getCount(business: Boolean): Int {
        val db = account.databaseHelper.readableDatabase
        val cursor = if (business) {
            db.rawQuery(
                "SELECT COUNT(*) FROM linked_notes WHERE is_active=0 AND linked_notebook_guid IN " +
                    "(SELECT guid FROM remote_notebooks WHERE business_id=?)",
                arrayOf(account.getInfo().getBusinessId().toString())
            )
        } else {
            db.rawQuery("SELECT COUNT(*) FROM notes WHERE is_active=0", null)
        }
        cursor.use { return if (it.moveToFirst()) it.getInt(0) else 0 }
    }
}
