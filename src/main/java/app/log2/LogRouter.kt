package app.log2

/**
 * Routes logging calls to the planted [LogTree]s.
 */
object LogRouter {
    /**
     * trees is changed only under its lock; the log methods read the treeArray copy, so they need
     * no lock.
     */
    private val trees = mutableListOf<LogTree>()
    private var treeArray = emptyArray<LogTree>()

    @JvmStatic
    fun isLoggable(priority: Int, tag: String?): Boolean {
        // True if any tree accepts; false when none is planted.
        treeArray.forEach {
            if (it.isLoggable(priority, tag)) {
                return true
            }
        }
        return false
    }

    /** Log a message in `tag`. */
    @JvmStatic
    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        treeArray.forEach { tree ->
            tree.log(priority, tag, t, message)
        }
    }

    /** Add a new logging tree. */
    @JvmStatic
    fun plant(tree: LogTree) {
        synchronized(trees) {
            trees.add(tree)
            // Publishes a fresh array so a loop already iterating the old one is never changed
            // mid-pass.
            treeArray = trees.toTypedArray()
        }
    }

    @JvmStatic
    fun logUntagged(priority: Int, tag: String?, t: Throwable?, message: String?) {
        for (tree in treeArray) {
            tree.logUntagged(priority, tag, t, message)
        }
    }

    /** Create a [LogTree] that forwards to all planted trees, using `tag` when none is given. */
    @JvmStatic
    fun tag(tag: String): LogTree {
        // A tag from the caller wins; the given tag applies only when logTag is null.
        return object : LogTree() {
            override fun isLoggable(priority: Int, logTag: String?): Boolean {
                return LogRouter.isLoggable(priority, logTag ?: tag)
            }

            override fun write(priority: Int, logTag: String?, t: Throwable?, message: String?) {
                LogRouter.log(priority, logTag ?: tag, t, message)
            }
        }
    }
}
