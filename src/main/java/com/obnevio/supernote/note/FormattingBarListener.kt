/*
 * Bridges the formatting bar to the fragment: editor commands come from the fragment's dispatcher,
 * and a shown keyboard hides the bottom sheet.
 */
package com.obnevio.supernote.note

import app.composer.EditorCommands
import com.obnevio.supernote.views.FormattingBarView

class FormattingBarListener(
    private val fragment: SuperNoteFragment
) : FormattingBarView.CeCommandDispatcher {

    override val commands: EditorCommands get() = fragment.commandDispatcher!!

    override fun onKeyboardShown() {
        fragment.hideBottomSheet()
    }
}
