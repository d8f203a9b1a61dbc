package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

internal object LoadedStateMapper : Function<WorkspaceDetailState, WorkspaceDetailState.SearchResult> {
    override fun apply(state: WorkspaceDetailState): WorkspaceDetailState.SearchResult {
        // The loading state: the lists of the incoming state, in progress, with no error message.
        return WorkspaceDetailState.SearchResult(
                inProgress = true,
                notebooks = state.searchResult.notebooks,
                notes = state.searchResult.notes,
                error = null
        )
    }
}
