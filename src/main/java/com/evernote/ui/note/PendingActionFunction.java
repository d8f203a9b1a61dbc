/*
 * Runs and consumes the fragment's pending Runnable, then returns an empty string.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function0;

public final class PendingActionFunction implements Function0 {
    public final CeNoteFragment fragment;

    @Override
    public final Object invoke() {
        Runnable action = this.fragment.pendingRunnable;
        // The field is cleared before the action runs, so the action runs only once and any
        // Runnable it sets as pending is kept.
        this.fragment.pendingRunnable = null;
        if (action != null) {
            action.run();
        }
        return "";
    }

    public PendingActionFunction(CeNoteFragment fragment) {
        this.fragment = fragment;
    }
}
