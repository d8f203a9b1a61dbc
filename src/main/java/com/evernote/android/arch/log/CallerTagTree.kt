package com.evernote.android.arch.log

import app.log2.LogTree

/**
 * Uses the calling class found in the stack trace as the tag when no tag is given.
 */
class CallerTagTree(private val delegate: LogTree) : LogTree() {

    override fun write(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // An explicit tag wins; otherwise the tag comes from the stack, and may be null when every
        // frame is ignored.
        delegate.log(priority, tag ?: caller, t, message)
    }

    /**
     * Gets the caller class's name of the currently executing actual log method.
     */
    private val caller: String? get() {
        var caller: StackTraceElement? = null
        // Takes the first frame, from the top of the stack, that is neither a listed class nor a
        // class directly in this package.
        for (element in Thread.currentThread().stackTrace) {
            val ignore: Boolean = (element.className in LogFrameworkNames.ignoredTraceClasses)
                    || (element.className.substringBeforeLast('.') in LogFrameworkNames.ownPackageNames)
            if (!ignore) {
                caller = element
                break
            }
        }
        // Example: com.app.ui.MainScreen$onClick$1 becomes MainScreen; a short name such as Ab at
        // line 42 becomes Ab-42.
        return caller
                ?.className
                ?.substringBefore('$')
                ?.let {
                    // remove the package name
                    it.substringAfterLast('.', it)
                }
                ?.let { cls ->
                    // if still short append line number
                    if (cls.length <= 3) "$cls-${caller?.lineNumber}" else cls
                }
    }
}
