package com.evernote.android.ce.binding

/**
 * How a form dialog was left: submitted, or cancelled.
 */
enum class FormSubmitResult {
    SUBMITTED, CANCELLED
}
