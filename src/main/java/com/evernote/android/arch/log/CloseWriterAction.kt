/*
 * Closes the owning tree's writer when its message stream completes.
 */
package com.evernote.android.arch.log

import io.reactivex.functions.Action

internal class CloseWriterAction(private val owner: FileLogTree) : Action {
    override fun run() {
        owner.writer.close()
    }
}
