package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * Hands each entry to every one of [trees], each applying its own filter.
 */
class CompositeTree(vararg trees: LogTree) : LogTree() {
    private val trees = trees.toList()

    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (tree in trees) {
            tree.log(priority, tag, t, message)
        }
    }
}
