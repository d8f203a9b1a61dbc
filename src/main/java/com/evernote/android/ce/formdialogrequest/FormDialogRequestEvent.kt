/*
 * Form dialog events: dismissal, or changed text for the input with an id.
 */
package com.evernote.android.ce.formdialogrequest

sealed class FormDialogRequestEvent {

  object Dismissed : FormDialogRequestEvent()

  data class TextChanged(val id: String, val text: String) : FormDialogRequestEvent()
}
