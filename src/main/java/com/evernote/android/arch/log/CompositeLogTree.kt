package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * Tree that delegates to a list of subtrees.
 */
class CompositeLogTree(private vararg val trees: LogTree) : LogTree() {
    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // Subtrees are called in the given order; an exception from one stops the rest.
        trees.forEach { tree ->
            tree.log(priority, tag, t, message)
        }
    }
}
