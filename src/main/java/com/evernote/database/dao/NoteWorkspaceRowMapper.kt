/*
 * Turns a cursor row into a NoteWorkspaceItem; the query must select name, guid and updatedOn as
 * columns 0, 1 and 2.
 */
package com.evernote.database.dao

import android.database.Cursor
import query.Converter

object NoteWorkspaceRowMapper : Converter<NoteWorkspaceItem> {
    override fun convert(row: Cursor): NoteWorkspaceItem {
        return NoteWorkspaceItem(
            name = row.getString(0),
            guid = row.getString(1),
            updatedOn = row.getLong(2)
        )
    }
}
