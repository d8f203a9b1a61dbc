/*
 * Builds a NoteRow from the cursor's current row, reading each column by index.
 */
package com.evernote.ui

import android.database.Cursor
import query.Converter

class NoteRowConverter(private val dumpSizesThread: DumpSizesThread) : Converter<NoteRow> {
    override fun convert(cursor: Cursor): NoteRow {
        return NoteRow(dumpSizesThread).apply {
            guid = cursor.getString(0)
            title = cursor.getString(1)
            size = cursor.getLong(2)
            sizeDelta = cursor.getLong(3)
            // dirty is true only when the column holds exactly 1; a 0 or a 2 both give false.
            dirty = cursor.getInt(4) == 1
        }
    }
}
