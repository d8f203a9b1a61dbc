package com.obnevio.supernote.paywall.apiservice

import wi.a_2

/**
 * Wraps a plain Kotlin callback so it can be passed as a_2.
 */
internal class ActionRunnable(private val callback: () -> Unit):a_2 {
    override fun run() {
        callback()
    }
}
