/*
 * Calls the fragment's runDeferredUpdate each time it is executed.
 */
package com.evernote.ui.note;

class PadLandEditRunnable implements Runnable {

    final CeNoteFragment fragment;

    PadLandEditRunnable(final CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.runDeferredUpdate();
    }
}
