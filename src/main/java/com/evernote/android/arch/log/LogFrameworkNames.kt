package com.evernote.android.arch.log

import app.log2.LogRouter
import app.log2.LogTree

/**
 * Class and package names are compared exactly against stack frames by CallerTagTree, so
 * subpackages are not covered.
 */
object LogFrameworkNames {
    /**
     * Class names that should be ignored when looking for the caller.
     */
    val ignoredTraceClasses: Array<String> = arrayOf(
            LogRouter::class.java.name,
            LogTree::class.java.name,
            Thread::class.java.name,
            "dalvik.system.VMStack"
    )

    /**
     * Packages whose classes should be ignored when deciding
     * which element in the stack trace caused the actual log. This doesn't
     * automatically mean all subpackages are ignored. For example if
     * "android.internal" is included here, that wouldn't ignore
     * "android.internal.caller".
     */
    val ownPackageNames: Array<String> = arrayOf(
            CallerTagTree::class.java.`package`?.name ?: ""
    )
}
