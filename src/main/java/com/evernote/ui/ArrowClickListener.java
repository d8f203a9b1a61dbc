/*
 * Handles taps on the editor toolbar's arrow by scrolling the editor scroll view fully left or
 * right, as the toolbar's arrowDirection says. It then disables the arrow until the toolbar's
 * enable runnable runs 300 ms later.
 */
package com.evernote.ui;

import android.view.View;

class ArrowClickListener implements View.OnClickListener {
    final NoteEditorToolbar toolbar;

    ArrowClickListener(NoteEditorToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View view) {
        int direction;
        // Only -1 and 1 are scroll directions. Any other value is treated as nothing to scroll, so
        // the arrow is hidden and no scroll happens.
        switch (toolbar.arrowDirection) {
            case -1:
                direction = View.FOCUS_LEFT;
                break;
            case 1:
                direction = View.FOCUS_RIGHT;
                break;
            default:
                NoteEditorToolbar.LOG.error("mArrowView clicked when the scroll view is unscrollable", null);
                toolbar.arrowView.setVisibility(View.GONE);
                return;
        }

        toolbar.editorScrollView.fullScroll(direction);
        toolbar.arrowView.setEnabled(false);
        toolbar.arrowView.postDelayed(toolbar.enableArrowRunnable, 300);
    }
}
