/*
 * Passes snackbar lifecycle events from the note list to its snackbar coordinator, telling it when
 * a snackbar appears and when it goes away.
 */
package com.evernote.ui;

import android.support.design.widget.HackedSnackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

class NoteListSnackbarCallback extends BaseTransientBottomBar.BaseCallback {
    final NoteListFragment fragment;

    NoteListSnackbarCallback(NoteListFragment noteListFragment) {
        this.fragment = noteListFragment;
    }

    @Override
    public void onDismissed(Object obj, int event) {
        // The cast assumes the callback is attached to a HackedSnackbar; any other bar throws
        // ClassCastException.
        HackedSnackbar hackedSnackbar = (HackedSnackbar) obj;
        this.fragment.snackbarCoordinator.onSnackbarDismissed();
        super.onDismissed(hackedSnackbar, event);
    }

    @Override
    public void onShown(Object obj) {
        HackedSnackbar hackedSnackbar = (HackedSnackbar) obj;
        this.fragment.snackbarCoordinator.onSnackbarShown();
        super.onShown(hackedSnackbar);
    }
}
