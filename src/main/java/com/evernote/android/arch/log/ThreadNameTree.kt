package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * A tree that prefixes the log message with the thread name.
 */
class ThreadNameTree(private val delegate: LogTree) : LogTree() {

    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // The thread name is read on the logging thread; a null message leaves only the braced
        // name, such as "{main}".
        delegate.log(
                priority,
                tag,
                t,
                message
                        ?.let { "{${Thread.currentThread().name}} - $it" }
                        ?: "{${Thread.currentThread().name}}"
        )
    }
}
