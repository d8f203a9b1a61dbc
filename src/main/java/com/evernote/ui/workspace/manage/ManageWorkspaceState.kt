/*
 * Snapshot of the workspace screen: whether save is enabled, the loaded workspace, a pending
 * one-shot command, the saved result and any terminal error.
 */
package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import app.sync.model.WorkspaceModel

data class ManageWorkspaceState(
    val savedEnabled: Boolean,
    val workspace: WorkspaceDataObject,
    val command: WorkspaceCommand?,
    val newWorkspace: WorkspaceModel?,
    val error: Throwable?
) {

    /**
     * Navigation requests the view acts on once; leaving carries the guid of the workspace to
     * leave.
     */
    sealed class WorkspaceCommand {

        data class ShowLeaveWorkspaceScreen(val workspaceGuid: String?) : WorkspaceCommand()
    }
}
