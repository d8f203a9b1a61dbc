package com.evernote.ui.note;

import function.ComponentSupplier;

/**
 * Runs the fragment's pending action; the returned empty string carries no meaning.
 */
public final class PendingActionFunction implements ComponentSupplier {
    public final CeNoteFragment fragment;

    @Override
    public final Object invoke() {
        CeNoteFragment.runPendingAction(this.fragment);
        return "";
    }

    public PendingActionFunction(CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
