package com.evernote.android.ce.binding

/**
 * How an action notification ended: its action was taken, or it was dismissed.
 */
enum class ActionSubmitResult {
    ACTION, CANCELLED
}
