/*
 * Logs any Rx error at ERROR level; one shared stateless instance serves as a doOnError callback.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import app.log2.LogRouter
import io.reactivex.functions.Consumer

class ErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogRouter.log(Log.ERROR, null, throwable, null)
    }

    companion object {
        val instance = ErrorLogger()
    }
}
