/*
 * Logs each members state by its outcome: an error line when an exception is present, a progress
 * line while loading, and otherwise the joined viewers list.
 */
package com.evernote.ui.workspace.members

import io.reactivex.functions.Consumer
import app.log2.LogRouter

internal class ResultLogger<T> : Consumer<T> {

    override fun accept(result: T) {
        val r = result as WorkspaceMembersState
        // The exception check comes first, so a state that is loading and also carries an
        // exception is logged as an error.
        if (r.exception != null) {

            if(LogRouter.isLoggable(3, null)) {
                LogRouter.logUntagged(3, null, null, "#### Error ${r.exception}")
            }

        } else if (r.isLoading) {

            if(LogRouter.isLoggable(3, null)) {
                LogRouter.logUntagged(3, null, null, "#### Progress")
            }

        } else {

            if(LogRouter.isLoggable(3, null)) {
                LogRouter.logUntagged(
                    3, null, null,
                    "#### Arrays ${r.viewers.joinToString()}}"
                )
            }

        }
    }

    companion object {
        val instance: ResultLogger<Any> = ResultLogger()
    }

}
