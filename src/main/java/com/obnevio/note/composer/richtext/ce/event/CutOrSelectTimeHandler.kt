/*
 * Covers two event types, chosen by mode: mode 0 matches CutEvent and any other mode matches
 * SelectTimeEvent.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.evernote.android.ce.event.SelectTimeEvent
import com.obnevio.supernote.note.SuperNoteFragment

internal class CutOrSelectTimeHandler(private val mode: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (mode) {
            0 -> event is CutEvent
            else -> event is SelectTimeEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (mode) {
            0 -> {
                // A cut resets the note's command state, in the same way CopyOrTemplateHandler
                // handles a copy. Other fragment types are ignored.
                if (event is CutEvent && context.fragment is SuperNoteFragment) {
                    (context.fragment as SuperNoteFragment).resetCommandState()
                }
            }
            else -> {
                if (event is SelectTimeEvent) {
                    TODO("Not yet implemented")
                }
            }
        }
    }
}
