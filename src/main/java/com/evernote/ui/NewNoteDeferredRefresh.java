/*
 * RxJava Action that refreshes the held fragment's note view each time it runs.
 */
package com.evernote.ui;

class NewNoteDeferredRefresh implements io.reactivex.functions.Action {
    final NewNoteFragment fragment;

    NewNoteDeferredRefresh(NewNoteFragment newNoteFragment) {
        this.fragment = newNoteFragment;
    }

    @Override
    public void run() {
        this.fragment.refreshNoteView();
    }
}
