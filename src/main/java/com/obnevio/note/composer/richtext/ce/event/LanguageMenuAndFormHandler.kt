/*
 * Variant 0 turns a code-block language request into a checked option list for
 * SuperNoteFragment.showBlockOptions. Any other variant converts a form dialog response into a
 * message and forwards it to the note data manager.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.SuperNoteOption

class LanguageMenuAndFormHandler(private val variant: Int) : CeEventHandler {
    override fun canHandle(event: CeEvent): Boolean {
        return when (variant) {
            0 -> event is ShowLanguageSelectMenuEvent

            else -> event is FormDialogResponse
        }
    }

    override fun handle(event: CeEvent, context: EventContext) {
        when (variant) {
            // 代码块语言选择
            0 -> {
                if (event is ShowLanguageSelectMenuEvent) {
                    if (context.fragment is SuperNoteFragment) {
                        // 选中当前的语言
                        val options = arrayListOf<SuperNoteOption>()
                        // Only the option at event.index is checked, and an index outside the list
                        // leaves every option unchecked. For languages a, b, c with index 1, only
                        // b is checked.
                        event.languages
                                .forEachIndexed { index, language ->
                                    val option = SuperNoteOption(language.name, LanguageSelectAction(language, event, options))
                                    option.checked = index == event.index
                                    options.add(option)
                                }
                        (context.fragment as SuperNoteFragment).showBlockOptions(options, event)
                    }
                }
            }

            else -> {
                if (event is FormDialogResponse) {
                    val msg = context.eventParser?.toMessage(event)
                    // Both a missing parser or null result and an empty message are skipped, so
                    // resolveFormDialog never receives an empty message.
                    if (!msg.isNullOrEmpty()) {
                        context.noteDataManager?.resolveFormDialog(msg)
                    }
                }
            }
        }
    }
}
