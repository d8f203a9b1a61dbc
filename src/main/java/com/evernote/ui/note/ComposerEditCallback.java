package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Once the composer is ready, focuses its editor if the note has loaded.
 */
class ComposerEditCallback implements RichTextComposerCe.DoneCallback {

    final CeNoteFragment fragment;

    ComposerEditCallback(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComposerReady() {
        ((RichTextComposerCe) fragment.composer).requestRtcFocusIfLoaded();
    }
}
