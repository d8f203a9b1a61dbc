package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Forwards composer readiness to the fragment.
 */
class ComposerEditCallback implements RichTextComposerCe.DoneCallback {

    final CeNoteFragment fragment;

    ComposerEditCallback(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComposerReady() {
        fragment.handleComposerReady();
    }
}
