/*
 * Loads the distinct notebook stack names for the current account from its SQLite database. It
 * combines local notebooks with remote notebooks that have no business id or a business id other
 * than the account's own. The one-element argument array is kept per thread and reused, so each
 * call only rebinds the business id.
 */
package com.evernote.ui.notebook

import android.database.sqlite.SQLiteOpenHelper
import com.evernote.util.Global
import query.Converter
import java.io.IOException

object NotebookStackNames {

    /**
     * Each thread holds its own array, so concurrent calls on different threads never overwrite
     * each other's bound business id.
     */
    @JvmStatic
    val s_queryArgs = ThreadLocal<Array<String>>()

    @JvmStatic
    @Throws(IOException::class)
    fun loadStackNames(): List<String> {
        val account = Global.accountManager().account
        var queryArgs = s_queryArgs.get()
        if (queryArgs == null) {
            queryArgs = arrayOf("")
            s_queryArgs.set(queryArgs)
        }

        // Refreshed on every call, because the account's business id can differ between calls.
        queryArgs[0] = account.info().businessId.toString()
        val databaseHelper: SQLiteOpenHelper = account.databaseHelper
        val cursor = databaseHelper.readableDatabase.rawQuery(
            "SELECT DISTINCT stack FROM notebooks " +
                    "UNION SELECT DISTINCT stack FROM remote_notebooks WHERE business_id IS NULL OR business_id!=?",
            queryArgs
        )
        // use closes the cursor even if reading a row throws. UNION has already removed duplicate
        // names across both tables.
        return cursor.use {
            val names = ArrayList<String>()
            while (it.moveToNext()) {
                Converter.STRING.convert(it)?.let(names::add) // notebooks without a stack give no name
            }
            names
        }
    }

}
