package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel.ContentChange
import io.reactivex.functions.Function

class WorkspaceDetailPairMapper(private val viewModelRef: WorkspaceDetailViewModel) : Function<Any, Any> {

    override fun apply(pair: Any): Any {
        // The pair is cast without a check, so any other element type fails here with a
        // ClassCastException.
        val (contentChange, workspaceGuid) = pair as Pair<ContentChange, String>
        return WorkspaceDetailViewModel.loadNotebooksAndNotes(viewModelRef, workspaceGuid, contentChange.search.enteredText, contentChange.search.order)
    }
}
