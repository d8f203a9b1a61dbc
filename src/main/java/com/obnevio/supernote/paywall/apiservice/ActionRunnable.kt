package com.obnevio.supernote.paywall.apiservice

import io.reactivex.functions.Action

/**
 * Wraps a plain Kotlin callback so it can be passed as an RxJava Action.
 */
class ActionRunnable(private val callback: () -> Unit):Action {
    override fun run() {
        callback()
    }
}
