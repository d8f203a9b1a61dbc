package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * A tree that delegates only when the priority of the log message
 * is at least [minPriority].
 */
class PriorityFilterTree(private val minPriority: Int, private val delegate: LogTree) : LogTree() {
    /**
     * Tells callers to skip building messages below minPriority.
     */
    override fun isLoggable(priority: Int, tag: String?) = priority >= minPriority

    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // The filter also holds when write is reached without isLoggable being asked first.
        if (priority >= minPriority)
            delegate.log(priority, tag, t, message)
    }
}
