package com.evernote.note.composer.richtext.jsexec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Run [command] on this bridge with an optional [payload].
 *
 * Waits up to 1000 ms for the result reported back by the JS side; a null result is returned as 0.
 */
suspend fun NoteEditorBridge.exec(command: JavascriptCommand.CeCommand, payload: String? = null): Int {
    val bridge = this
    // Build the command for the JS bridge
    val cmdBuilder = JavascriptCommand.Builder(command).apply {
        if (payload != null) {
            setRawData(payload)
        }
    }

    // Run & Wait for response from the JS executor
    return withContext(Dispatchers.Main) {
        // On timeout the wait yields null, which becomes 0, so a slow response looks the same as a
        // null result.
        withTimeoutOrNull(1000L) {
            suspendCancellableCoroutine<Int?> { continuation ->
                bridge.execCommand2(cmdBuilder, false, ResumeCallback(continuation))
            }
        } ?: 0
    }
}
