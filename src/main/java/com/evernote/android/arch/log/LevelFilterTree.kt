package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * Passes on to [delegate] only entries of priority [level] or higher.
 */
class LevelFilterTree(private val level: Int, private val delegate: LogTree) : LogTree() {
    override fun isLoggable(priority: Int, tag: String?): Boolean = priority >= level

    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        delegate.log(priority, tag, t, message)
    }
}
