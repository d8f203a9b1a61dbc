/*
 * Builds a NotebookRow from the cursor's current row, reading guid, name and size at indexes 0, 1
 * and 2, so the query's projection order must match.
 */
package com.evernote.ui

import android.database.Cursor
import query.Converter

class NotebookRowConverter(val dumpSizesThread: DumpSizesThread) : Converter<NotebookRow> {
    override fun convert(cursor: Cursor): NotebookRow {
        return NotebookRow(dumpSizesThread).apply {
            guid = cursor.getString(0)
            name = cursor.getString(1)
            size = cursor.getLong(2)
        }
    }
}
