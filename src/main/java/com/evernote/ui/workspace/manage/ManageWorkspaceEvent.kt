/*
 * Events a workspace-editing screen sends to its presenter: text edits, the directory-visibility
 * toggle, and save and leave clicks.
 */
package com.evernote.ui.workspace.manage

sealed class ManageWorkspaceEvent {

    data class TitleChanged(val title: String) : ManageWorkspaceEvent()

    data class DescriptionChanged(val description: String) : ManageWorkspaceEvent()

    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean) : ManageWorkspaceEvent()

    object SaveClicked : ManageWorkspaceEvent()

    object LeaveClicked : ManageWorkspaceEvent()
}
