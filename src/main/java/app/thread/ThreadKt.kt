/*
 * Wraps a lambda in an InvokingThread, applies only the options that differ from their defaults,
 * and starts the thread unless start is false.
 */
package app.thread


fun newThread(
        start: Boolean = true,
        daemon: Boolean = false,
        loader: ClassLoader?,
        name: String?,
        priority: Int = -1,
        block: () -> Unit
): Thread {
    return InvokingThread(block).apply {
        if (daemon) isDaemon = true
        if (name != null) this.name = name
        if (loader != null) contextClassLoader = loader
        // A priority is set only when positive; the default -1 keeps the inherited priority.
        if (priority > 0) this.priority = priority
        if (start) start()
    }
}
