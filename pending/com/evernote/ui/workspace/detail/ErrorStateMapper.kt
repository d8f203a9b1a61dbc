package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

object ErrorStateMapper : Function<Throwable, WorkspaceDetailState> {
    override fun apply(t: Throwable): WorkspaceDetailState.SearchResult {
        if (rm.b_2.a(6, null)) {
            // Logs only when level 6 is enabled; the state below is returned either way.
            rm.b_2.d(6, null, t, "XDXDXDXDXD error encountered")
        }
        val errorMessage = "Error encountered ${t.message}"
        // A failure becomes an unloaded result with empty lists, so the stream keeps emitting
        // instead of ending on the error.
        return WorkspaceDetailState.SearchResult(loaded = false, notebooks = emptyList(), notes = emptyList(), errorMessage = errorMessage)
    }
}
