package com.evernote.note.composer.richtext.jsexec

import app.types.ResultCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Simple wrapper around a continuation that resumes it with the callback's result
 */
class ResumeCallback<T>(private val continuation: Continuation<Int?>) : ResultCallback<T> {
    /**
     * The result is cast to Int?; a non-integer result fails the cast inside accept.
     */
    override fun accept(t: T) {
        continuation.resume(t as Int?)
    }
}
