package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * A failed lookup of the shown space: when the space is no longer stored (left, removed by a sync)
 * the failure becomes WorkspaceRemovedException, which closes the screen quietly; any other failure
 * is passed on.
 */
internal class WorkspaceLookupHandler(
    private val viewModel: WorkspaceDetailViewModel,
    private val workspaceGuid: String
) : Function<Throwable, SingleSource<WorkspaceDataObject>> {

    override fun apply(error: Throwable): SingleSource<WorkspaceDataObject> =
        viewModel.workspacesDao.getWorkspace(workspaceGuid)
            .isEmpty
            .flatMap { removed ->
                Single.error<WorkspaceDataObject>(if (removed) WorkspaceDetailViewModel.WorkspaceRemovedException else error)
            }
}
