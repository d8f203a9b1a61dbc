package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * The tree planted on internal builds: passes every entry on to [delegate] (logcat).
 */
class DebugTree(private val delegate: LogTree) : LogTree() {
    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        delegate.log(priority, tag, t, message)
    }
}
