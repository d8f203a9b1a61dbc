package app.log2

/** A facade for handling logging calls. Install instances via [LogRouter.plant]. */
abstract class LogTree {

    /**
     * Filters through isLoggable before writing; logUntagged skips that check.
     */
    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        if (isLoggable(priority, tag)) {
            write(priority, tag, t, message)
        }
    }

    /** Writes without a tag; `tag` is ignored. */
    fun logUntagged(priority: Int, tag: String?, t: Throwable?, message: String?) {
        write(priority, null, t, message)
    }

    /**
     * Defaults to true, so every priority and tag is written unless a subclass overrides this.
     */
    open fun isLoggable(priority: Int, tag: String?): Boolean = true

    protected abstract fun write(priority: Int, tag: String?, t: Throwable?, message: String?)
}
