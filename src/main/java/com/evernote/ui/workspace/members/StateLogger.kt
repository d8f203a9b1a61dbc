/*
 * Logs any value it receives in its string form, without casting, so it fits any stream item type.
 */
package com.evernote.ui.workspace.members

import io.reactivex.functions.Consumer
import app.log2.LogRouter

class StateLogger<T> : Consumer<T> {

    override fun accept(result: T) {

        if(LogRouter.isLoggable(3, null)) {
            LogRouter.logUntagged(3, null, null, "state $result")
        }
    }

    companion object {
        val instance: StateLogger<Any> = StateLogger()
    }

}
