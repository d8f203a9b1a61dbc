/*
 * Watches for action-denied events from the editor. When two arrive less than 500 ms apart, it
 * calls saveNote(false) on the fragment, unless the fragment check or the note listener check
 * blocks it.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionDeniedCeEvent
import com.evernote.android.ce.event.CeEvent

class ActionDeniedHandler() : CeEventHandler {
    /**
     * Starts at 0, so the first denial is measured against a time far in the past and never
     * triggers the save.
     */
    private var lastDeniedTime = 0L

    override fun canHandle(event: CeEvent): Boolean {
        return event is ActionDeniedCeEvent
    }

    override fun handle(event: CeEvent, context: EventContext) {
        if (event is ActionDeniedCeEvent) {
            // 两次被拒绝的间隔小于500ms时触发
            val hasSLC = context.fragment?.hasSyvoTro() ?: true
            // Without a note listener this is false, so it does not block the save.
            val showSKD = context.noteListener?.check() ?: false

            if (System.currentTimeMillis() - lastDeniedTime < 500L && !hasSLC && !showSKD) {
                // A forced save: saveNote saves the draft whether or not it changed.
                context.fragment?.saveNote(false)
            }
            // The time is updated on every denial, whether or not a save ran, so each denial is
            // compared only with the one before it. Denials at 1000, 1300 and 1600 ms make both
            // the second and the third save.
            lastDeniedTime = System.currentTimeMillis()

        }
    }
}
