/*
 * Covers two event types, chosen by mode: mode 0 resets the note's command state after a copy, and
 * any other mode opens the template gallery for the current note.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.tracker.Tracker2
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.obnevio.supernote.note.SuperNoteFragment

internal class CopyOrTemplateHandler(private val mode: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (mode) {
            0 -> event is CopyEvent
            else -> event is OpenSuperTemplateEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (mode) {
            0 -> {
                // The reset applies only when the fragment is a SuperNoteFragment. Copy events for
                // other fragments are accepted but do nothing.
                if (event is CopyEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.resetCommandState()
                }
            }
            else -> {
                if (event is OpenSuperTemplateEvent) {
                    // Wrapped so that a tracking failure cannot stop the gallery from opening.
                    runCatching {
                        Tracker2.trackEvent(
                            "s_Templates",
                            "click_yx_templates_entrance",
                            "click_uno_nullnote",
                            null
                        )
                    }
                    // A null fragment throws here, and the router logs the exception. Null note
                    // and notebook guids are passed as empty strings, while the SOURCE extra is
                    // passed as is, even when it is null.
                    TemplateGalleryActivity.startSupernote(
                        context.fragment!!,
                        context.fragment.getNoteGuid() ?: "",
                        context.fragment.getNotebookGuid() ?: "",
                        context.fragment.isLinked,
                        context.fragment.isBusiness,
                        context.fragment.isNewNote(),
                        true,
                        context.fragment.getFragmentIntent()?.getStringExtra("SOURCE")
                    )
                }
            }
        }
    }
}
