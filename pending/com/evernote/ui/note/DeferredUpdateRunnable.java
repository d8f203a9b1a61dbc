package com.evernote.ui.note;

/**
 * Runs the fragment's deferred update.
 */
class DeferredUpdateRunnable implements Runnable {

    final CeNoteFragment fragment;

    DeferredUpdateRunnable(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.runDeferredUpdate();
    }
}
