/*
 * Fans logging calls out to every planted LogTree. plant copies the mutable list into a volatile
 * array under a lock, and reads iterate that array snapshot without locking. A tree planted during
 * a log call is therefore seen only by later calls. The lambda helpers build their message only
 * when at least one tree reports the priority as loggable.
 */
package app.log2

/**
 * Routes logging calls to the planted [LogTree]s.
 */
object LogRouter {
    private val trees = mutableListOf<LogTree>()
    @Volatile
    private var treeArray = emptyArray<LogTree>()

    @JvmStatic
    fun isLoggable(priority: Int, tag: String?): Boolean {
        // Returns true as soon as any tree accepts, and returns false when no trees are planted.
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
            // A fresh array is published on each plant, so readers never iterate the list while it
            // is being changed.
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
        // The returned tree holds no tree list of its own. Each call reads the router's current
        // trees and substitutes `tag` only when the caller passes a null tag.
        return object : LogTree() {
            override fun isLoggable(priority: Int, logTag: String?): Boolean {
                return LogRouter.isLoggable(priority, logTag ?: tag)
            }

            override fun write(priority: Int, logTag: String?, t: Throwable?, message: String?) {
                LogRouter.log(priority, logTag ?: tag, t, message)
            }
        }
    }

    /** Logs at VERBOSE; [message] is built only when some tree takes the entry. */
    inline fun v(t: Throwable? = null, message: () -> String) = logLazy(android.util.Log.VERBOSE, t, message)

    inline fun d(t: Throwable? = null, message: () -> String) = logLazy(android.util.Log.DEBUG, t, message)

    inline fun w(t: Throwable? = null, message: () -> String) = logLazy(android.util.Log.WARN, t, message)

    inline fun e(t: Throwable? = null, message: () -> String) = logLazy(android.util.Log.ERROR, t, message)

    @JvmStatic
    fun d(t: Throwable? = null, msg: String?) = log(android.util.Log.DEBUG, null, t, msg)

    @JvmStatic
    fun e(t: Throwable? = null, msg: String?) = log(android.util.Log.ERROR, null, t, msg)

    inline fun logLazy(priority: Int, t: Throwable?, message: () -> String) {
        if (isLoggable(priority, null)) {
            log(priority, null, t, message())
        }
    }
}
