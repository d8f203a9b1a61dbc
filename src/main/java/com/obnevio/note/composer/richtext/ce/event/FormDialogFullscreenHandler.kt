/*
 * Serves two event types from one class, chosen by the constructor's kind: 0 handles
 * FormDialogRequest, and any other value handles ShowFullscreenBackgroundEvent. canHandle and
 * handle branch on the same kind, so an instance acts only on the event type its kind selects.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Intent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.ShowFullscreenBackgroundEvent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * - FormDialogRequest
 * - ShowFullscreenBackgroundEvent
 */
class FormDialogFullscreenHandler(private val kind: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is FormDialogRequest
            else -> event is ShowFullscreenBackgroundEvent
        }
    }

    override fun handle(event: CeEvent, eventContext: EventContext) {
        when (kind) {
            0 -> {
                if (event is FormDialogRequest) {
                    eventContext.fragment?.let { fragment ->
                        val context = eventContext.context
                        // The whole event is passed under the key EXTRA_FORM_DIALOG_REQUEST, so
                        // the activity must read it back with that same key.
                        val intent = Intent(context, FormDialogRequestActivity::class.java).apply {
                            putExtra("EXTRA_FORM_DIALOG_REQUEST", event)
                        }
                        // Starting from the fragment rather than the context sends the result for
                        // request code 928 to the fragment's onActivityResult.
                        fragment.startActivityForResult(intent, 928)
                    }
                }
            }

            else -> {
                // Only a SuperNoteFragment exposes the smart table mask, so any other fragment
                // makes this event a no-op.
                if (event is ShowFullscreenBackgroundEvent && eventContext.fragment is SuperNoteFragment) {
                    (eventContext.fragment as SuperNoteFragment).setSmartTableMaskVisible(true)
                }
            }
        }
    }
}
