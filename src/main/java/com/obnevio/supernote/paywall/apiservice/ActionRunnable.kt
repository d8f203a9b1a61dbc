package com.obnevio.supernote.paywall.apiservice

import io.reactivex.functions.Action

/**
 * Wraps a plain Kotlin callback so it can be passed as a_2.
 */
internal class ActionRunnable(private val callback: () -> Unit):Action {
    override fun run() {
        callback()
    }
}
