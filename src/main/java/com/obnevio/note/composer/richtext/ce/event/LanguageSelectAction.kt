/*
 * Wraps one code-block language choice as a four-argument function. When invoked, it reports an
 * action name to the callback and applies the chosen language's alias at the position carried by
 * the menu event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CodeBlockLanguage
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import app.composer.EditorCommands

internal class LanguageSelectAction(
    private val codeBlockLanguage: CodeBlockLanguage,
    private val ceEvent: ShowLanguageSelectMenuEvent,
    private val options: ArrayList<*>,
) :
    Function4<SuperNoteFragment?, EditorCommands?, CeEvent, ((String) -> Unit)?, Unit> {
    override fun invoke(
        fragment: SuperNoteFragment?,
        editorCommands: EditorCommands?,
        event: CeEvent,
        callback: ((String) -> Unit)?
    ) {
        // The callback runs before the editor command, and each is skipped on its own when null.
        callback?.invoke("codeblock_bottom_language")
        editorCommands?.selectCodeBlockLanguage(ceEvent.pos, codeBlockLanguage.alias)
    }
}
