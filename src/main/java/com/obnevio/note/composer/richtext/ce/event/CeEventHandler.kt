package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent

/**
 * One handler of the editor's events: CeEventRouter asks each in turn whether it takes an event,
 * and hands the event, with the editor's context, to the first that does.
 */
interface CeEventHandler {
    fun canHandle(event: CeEvent): Boolean

    fun handle(event: CeEvent, context: EventContext)
}
