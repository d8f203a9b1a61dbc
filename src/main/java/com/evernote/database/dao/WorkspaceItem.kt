/*
 * Sealed base that NoteWorkspaceItem and NotebookWorkspaceItem extend: name, guid and update time.
 */
package com.evernote.database.dao

sealed class WorkspaceItem(open val name: String?, open val guid: String?, open val updatedOn: Long)
