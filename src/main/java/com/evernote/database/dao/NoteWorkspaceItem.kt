/*
 * A note entry in a workspace listing: name, guid and update time.
 */
package com.evernote.database.dao

data class NoteWorkspaceItem(
    override val name: String,
    override val guid: String,
    override val updatedOn: Long
) : WorkspaceItem(name, guid, updatedOn)
