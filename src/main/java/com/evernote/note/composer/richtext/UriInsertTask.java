/*
 * Runnable that attaches a URI to the composer's note fragment, then refreshes that fragment's UI
 * only when the composer asks for it.
 */
package com.evernote.note.composer.richtext;

import android.net.Uri;

/**
 * Inserts the given uri into the composer's note.
 */
class UriInsertTask implements Runnable {

    final RichTextComposerCe composer;
    final Uri uri;

    UriInsertTask(RichTextComposerCe composer, Uri uri) {
        this.composer = composer;
        this.uri = uri;
    }

    @Override
    public void run() {
        composer.noteFragment.attachUri(uri);

        if (composer.shouldRefreshAfterInsert()) {
            composer.noteFragment.refreshUi();
        }
    }
}
