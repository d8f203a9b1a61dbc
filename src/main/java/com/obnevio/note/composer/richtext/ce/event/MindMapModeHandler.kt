/*
 * Stores the mind-map display mode reported by a MindMapModeChangedEvent for the current note and
 * account.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.MindMapMode2

/**
 * - MindMapModeChangedEvent
 */
class MindMapModeHandler : CeEventHandler {
    override fun handle(ceEvent: CeEvent, eventContext: EventContext) {
        if (ceEvent is MindMapModeChangedEvent) {
            eventContext.fragment?.let { fragment ->
                val noteGuidOrNull = fragment.getNoteGuid()
                // Nothing is stored when there is no fragment or the fragment has no note guid.
                noteGuidOrNull?.let {
                    // Matching ignores case, so "MindMap" or "MINDMAP" gives MIND, and any other
                    // value gives OUTLINE.
                    val mode = if ("mindmap".equals(ceEvent.mode, true))
                        MindMapMode2.MIND else MindMapMode2.OUTLINE
                    // The context is force-unwrapped, so a null context in the event context
                    // throws here instead of being skipped.
                    com.davemorrissey.labs.subscaleview.MindMapUtils.setMindMapMode(
                        eventContext.context!!,
                        eventContext.account,
                        it,
                        mode
                    )
                }
            }
        }
    }

    override fun canHandle(ceEvent: CeEvent): Boolean {
        return false
    }
}
