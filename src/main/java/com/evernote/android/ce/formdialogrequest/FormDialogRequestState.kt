/*
 * Holds a dialog's response, if any, plus mutable flags for closing and allowing submit.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.event.FormDialogResponse

data class FormDialogRequestState(
    val response: FormDialogResponse?,
    var close: Boolean,
    var allowSubmit: Boolean
)
