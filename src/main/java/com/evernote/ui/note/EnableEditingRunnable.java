/*
 * Makes the fragment's composer editable and, once the composer reports ready, asks it to take
 * focus if the note has loaded. The composer field is cast to RichTextComposerCe, so a composer of
 * any other type throws ClassCastException.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EnableEditingRunnable implements Runnable {

    final CeNoteFragment fragment;

    EnableEditingRunnable(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((RichTextComposerCe) fragment.composer).setEditable(true,
                new RichTextComposerCe.DoneCallback() {

                    @Override
                    public void onComposerReady() {
                        ((RichTextComposerCe) fragment.composer).requestRtcFocusIfLoaded();
                    }
                });
    }
}
