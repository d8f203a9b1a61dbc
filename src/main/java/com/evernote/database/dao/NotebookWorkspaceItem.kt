/*
 * A notebook entry in a workspace listing, with its notes and whether it is the backing notebook.
 */
package com.evernote.database.dao

data class NotebookWorkspaceItem(
    override val name: String,
    override val guid: String,
    override val updatedOn: Long,
    val notes: List<NoteWorkspaceItem>,
    val isBackingNotebook: Boolean
) : WorkspaceItem(name, guid, updatedOn)
