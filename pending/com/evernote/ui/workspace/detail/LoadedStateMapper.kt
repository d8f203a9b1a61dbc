package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

object LoadedStateMapper : Function<WorkspaceDetailState, WorkspaceDetailState.SearchResult> {
    override fun apply(state: WorkspaceDetailState): WorkspaceDetailState.SearchResult {
        // Copies the lists from the incoming state and clears any earlier error message.
        return WorkspaceDetailState.SearchResult(
                loaded = true,
                notebooks = state.searchResult.notebooks,
                notes = state.searchResult.notes,
                errorMessage = null
        )
    }
}
