package com.evernote.android.ce.binding

/**
 * The kind of a confirm alert's confirm button.
 */
enum class ConfirmAlertType {
    NORMAL
}
