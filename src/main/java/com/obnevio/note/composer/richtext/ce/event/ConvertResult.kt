package com.obnevio.note.composer.richtext.ce.event

/**
 * Outcome of converting a note to rich text, as the editor reports it in ConvertRteFinishedEvent's
 * code. A code the editor does not send for success counts as FAILED.
 */
enum class ConvertResult(val code: Int) {
    SUCCESS(0),
    FAILED(-1)
}
