package com.evernote.android.ce.binding

/**
 * How the user answered a confirm alert.
 */
enum class ConfirmAlertResult {
    CONFIRMED, CANCELLED
}
