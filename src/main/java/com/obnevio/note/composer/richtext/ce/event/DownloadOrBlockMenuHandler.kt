/*
 * Covers two event types, chosen by mode: mode 0 downloads a resource by its hash, and any other
 * mode shows the options menu for a block. Both branches act only for a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.NoteMenuType

internal class DownloadOrBlockMenuHandler(private val mode: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (mode) {
            0 -> event is DownloadResourceEvent
            else -> event is ShowBlockMenuEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (mode) {
            0 -> {
                if (event is DownloadResourceEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.downloadResource(event.hash)
                }
            }
            else -> {
                if (event is ShowBlockMenuEvent && context.fragment is SuperNoteFragment) {
                    // Looks up the menu type whose typeName equals the event's blockType.
                    // TextUtils.equals treats two nulls as equal. A blockType that matches no
                    // entry falls back to UNKNOWN.
                    var menuType = NoteMenuType.values().find { option ->
                        TextUtils.equals(event.blockType, option.typeName)
                    }
                    if (menuType == null) {
                        menuType = NoteMenuType.UNKNOWN
                    }
                    // An UNKNOWN menu type, whether matched or used as the fallback, shows no menu
                    // at all.
                    if (menuType != NoteMenuType.UNKNOWN) {
                        context.fragment.showBlockOptions(menuType.options, event)
                    }
                }
            }
        }
    }
}
