package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Starts the summary once the composer has been made editable from view mode.
 */
class SummaryEditableCallback implements RichTextComposerCe.EditableCallback {

    final CeNoteFragment fragment;

    SummaryEditableCallback(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEditable() {
        fragment.generateSummary();
    }
}
