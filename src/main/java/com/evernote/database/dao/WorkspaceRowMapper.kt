/*
 * Turns a cursor row into WorkspaceDao.ItemInWorkspaceRow; the query must select guid, backing
 * guid, linked guid, name and updatedOn as columns 0 to 4, in that order.
 */
package com.evernote.database.dao

import android.database.Cursor
import com.evernote.database.dao.WorkspaceDao.ItemInWorkspaceRow
import query.Converter

internal object WorkspaceRowMapper : Converter<ItemInWorkspaceRow> {
    override fun convert(row: Cursor): ItemInWorkspaceRow {
        return ItemInWorkspaceRow(
            guid = row.getString(0),
            backingGuid = row.getString(1),
            linkedGuid = row.getString(2),
            name = row.getString(3),
            updatedOn = row.getLong(4)
        )
    }
}
