package com.evernote.note.composer.richtext.jsexec

import kotlinx.coroutines.m0_2
import kotlinx.coroutines.withContext
import kotlinx.coroutines.y1_2
import kotlin.coroutines.suspendCoroutine

/**
 * Run [command] on [bridge] with an optional [payload].
 *
 * Waits up to 1000 ms for the result reported back by the JS side; a null result is returned as 0.
 */
suspend fun exec(bridge: NoteEditorBridge, command: CeCommands.CeCommand, callback: oj.l_2<*, *>, payload: String? = null): Int {
    // Build the command for the JS bridge
    val cmdBuilder = CeCommands.Builder(command).apply {
        if (payload != null) {
            setRawData(payload)
        }
    }

    // Run & Wait for response from the JS executor
    return withContext(m0_2.b()) {
        // On timeout the wait yields null, which becomes 0, so a slow response looks the same as a
        // null result.
        y1_2.b(1000L) {
            suspendCoroutine<Int?> { continuation ->
                bridge.execCommand2(cmdBuilder, false, ResumeCallback(continuation))
            }
        } ?: 0
    }
}
