/*
 * Maps an update flag to a workspace object: true gives WorkspaceDataObject.EMPTY, false throws
 * WorkspaceDetailViewModel.WorkspaceRemovedException instead.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceDataObject
import io.reactivex.functions.Function

private object UpdatedMapper : Function<Boolean, WorkspaceDataObject> {
    override fun apply(wasUpdated: Boolean): WorkspaceDataObject = if (wasUpdated) {
        WorkspaceDataObject.EMPTY
    } else {
        throw WorkspaceDetailViewModel.WorkspaceRemovedException
    }
}
