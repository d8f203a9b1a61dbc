/*
 * Handles both setup-done and content-loaded events. It refreshes whether template creation is
 * enabled, then notifies the note or mind-map fragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.jsexec.JavascriptCommand
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * @description content Loaded Handler
 */
internal class ContentLoadedEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is SetupDoneCeEvent || ceEvent is ContentLoadedCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        // Asks the editor whether CREATE_TEMPLATE is enabled. The action bar is refreshed only
        // when the answer differs from the stored flag: false to true refreshes it, true to true
        // does not. A null editor skips this whole step.
        context.editor?.run {
            queryCommandEnabled(
                JavascriptCommand.Builder(JavascriptCommand.CeCommand.CREATE_TEMPLATE),
                true
            ) { enabled ->
                val turn = context.isEnabled != enabled
                context.isEnabled = enabled
                if (turn) {
                    context.fragment?.refreshActionBar()
                }
            }
        }
        // A SuperNoteFragment reacts only to SetupDoneCeEvent, while a MindMapFragment refreshes
        // focus for both event types.
        val fragment = context.fragment
        if (fragment is SuperNoteFragment) {
            if (ceEvent is SetupDoneCeEvent) {
                fragment.onCeReady()
            }
        } else if (fragment is MindMapFragment) {
            fragment.refreshEditorFocus()
        }
    }
}
