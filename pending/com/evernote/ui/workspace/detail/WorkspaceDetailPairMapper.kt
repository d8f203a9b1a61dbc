package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailViewModel.ContentChange
import wi.j_2

class WorkspaceDetailPairMapper(private val viewModelRef: WorkspaceDetailViewModel) : j_2<Any, Any> {

    override fun apply(pair: Any): Any {
        // The pair is cast without a check, so any other element type fails here with a
        // ClassCastException.
        val (contentChange, query) = pair as Pair<ContentChange, String>
        return viewModelRef.loadNotebooksAndNotes(query, contentChange.search.notebookOptions, contentChange.search.noteOptions)
    }
}
