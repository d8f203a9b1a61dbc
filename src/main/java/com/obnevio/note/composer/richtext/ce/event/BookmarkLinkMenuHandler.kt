/*
 * Maps three editor events to SuperNoteFragment actions by constructor variant: 0 shows the
 * bookmark block menu, 1 shows the related-note menu, and any other value sets the persist-draft
 * flag from the event's special field. Both menus pass the originating event to showBlockOptions
 * together with the option list.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.SuperNoteEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.NoteMenuType

/**
 * Only 0 and 1 are matched explicitly, so any other variant, such as 3, builds the draft-setting
 * handler rather than failing.
 */
class BookmarkLinkMenuHandler(private val variant: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (variant) {
            0 -> event is BookmarkEvent

            1 -> event is LinkMenuEvent

            else -> event is SuperNoteEvent
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (variant) {
            // 书签
            0 -> {
                if (event is BookmarkEvent) {
                    // A context whose fragment is not a SuperNoteFragment ignores the event, even
                    // though canHandle already claimed it.
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).showBlockOptions(NoteMenuType.BOOK_MARK.options, event)
                    }
                }
            }

            // 关联笔记
            1 -> {
                if (event is LinkMenuEvent) {
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).showBlockOptions(NoteMenuType.RELATED_NOTE.options, event)
                    }
                }
            }

            // 持久化草稿设置
            else -> {
                if (event is SuperNoteEvent) {
                    if (context.fragment is SuperNoteFragment) {
                        (context.fragment as SuperNoteFragment).setPersistDraft(event.special)
                    }
                }
            }
        }
    }
}
