/*
 * Turns any Throwable from the search stream into a finished SearchResult, logging it first. The
 * result has empty notebook and note lists and an error text built from the throwable's message.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

internal object ErrorStateMapper : Function<Throwable, WorkspaceDetailState.SearchResult> {
    override fun apply(t: Throwable): WorkspaceDetailState.SearchResult {
        if (logging.Logger2.isLoggable(6, null)) {
            logging.Logger2.log(6, null, t, "XDXDXDXDXD error encountered")
        }
        // A throwable without a message gives text ending in "null", because Kotlin string
        // templates print a null value that way.
        val errorMessage = "Error encountered ${t.message}"
        return WorkspaceDetailState.SearchResult(inProgress = false, notebooks = emptyList(), notes = emptyList(), error = errorMessage)
    }
}
