package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * The app's logger: writes each entry to [tree].
 */
class TreeLogger(private val tree: LogTree) : LogTree() {
    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        tree.log(priority, tag, t, message)
    }
}
