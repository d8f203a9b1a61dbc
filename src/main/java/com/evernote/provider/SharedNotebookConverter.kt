/*
 * Maps the row the cursor currently points at to a RemoteNotebook, reading columns by name.
 * Integer fields go through getNullableInt, while text fields come from getString, and the
 * share_key column fills sharedNotebookGlobalId.
 */
package com.evernote.provider

import android.database.Cursor
import database.getNullableInt
import query.Converter
import remote.RemoteNotebook

class SharedNotebookConverter : Converter<Any> {

    override fun convert(c: Cursor): Any {
        return RemoteNotebook(
            remoteSource = c.getNullableInt("remote_source"),
            guid = c.getString(c.getColumnIndex("guid")),
            notebookGuid = c.getString(c.getColumnIndex("notebook_guid")),
            shareName = c.getString(c.getColumnIndex("share_name")),
            stack = c.getString(c.getColumnIndex("stack")),
            usn = c.getNullableInt("usn"),
            notebookUsn = c.getNullableInt("notebook_usn"),
            sharedNotebookGlobalId = c.getString(c.getColumnIndex("share_key")),
            permissions = c.getNullableInt("permissions")
        )
    }
}
