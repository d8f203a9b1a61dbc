/*
 * Scroll listener that closes the attachment dialog when its list is pulled down. Each time
 * scrolling goes idle it compares the first visible child's top with the top the dialog saved at
 * the previous idle, then stores the new top.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AbsListView;

class NoteAttachmentScrollListener extends ListScrollListener {
    final NoteAttachmentDialog dialog;

    NoteAttachmentScrollListener(NoteAttachmentDialog noteAttachmentDialog) {
        this.dialog = noteAttachmentDialog;
    }

    @Override
    public void onScrollChanged(AbsListView absListView, int scrollState, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View childAt;
        // Scroll state 0 is AbsListView's idle state; a list with no children is skipped and the
        // saved top is kept.
        if (scrollState == 0 && (childAt = absListView.getChildAt(0)) != null) {
            int top = childAt.getTop();
            NoteAttachmentDialog noteAttachmentDialog = this.dialog;
            // Integer.MAX_VALUE means no earlier top, so the first idle only records one. Example:
            // last 10 and now 200 give -190, below -150, so the dialog is dismissed; last 10 and
            // now 100 give -90, so it stays.
            int lastTop = noteAttachmentDialog.firstVisibleRow;
            // Dismiss once the first row has been pulled down far enough.
            if (!(lastTop == Integer.MAX_VALUE || lastTop - top >= -150)) {
                noteAttachmentDialog.dismiss();
            }
            this.dialog.firstVisibleRow = top;
        }
    }
}
