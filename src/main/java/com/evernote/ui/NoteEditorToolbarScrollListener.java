/*
 * Horizontal-scroll listener for the note editor toolbar. Every scroll event refreshes the arrow
 * visibility and clears the toolbar's pending scroll-restore flag, so a restore counts as pending
 * only until the first scroll arrives.
 */
package com.evernote.ui;

import com.obnevio.common.views.ObservableHorizontalScrollView;

class NoteEditorToolbarScrollListener implements ObservableHorizontalScrollView.ScrollViewListener {
    final NoteEditorToolbar toolbar;

    NoteEditorToolbarScrollListener(NoteEditorToolbar noteEditorToolbar) {
        this.toolbar = noteEditorToolbar;
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView observableHorizontalScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.toolbar.updateArrowVisibility();
        NoteEditorToolbar noteEditorToolbar = this.toolbar;
        if (noteEditorToolbar.restoreScrollPending) {
            noteEditorToolbar.restoreScrollPending = false;
        }
    }
}
