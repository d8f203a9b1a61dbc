package com.evernote.ui;

import com.evernote.ui.helper.NoteCursorList;

/**
 * Shows the sharing section when the note has a single-share recipient or owner, or a public link;
 * otherwise hides it.
 */
class NoteInfoHeaderRefresh implements Runnable {
    final NoteInfoHeaderView.SharingCallback callback;

    NoteInfoHeaderRefresh(NoteInfoHeaderView.SharingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean z = false;
        if (this.callback.headerView.shareRecipientTypes.contains(NoteCursorList.ShareType.SINGLE_SHARE_RECIPIENT) || this.callback.headerView.shareRecipientTypes.contains(NoteCursorList.ShareType.SINGLE_SHARE_OWNER)) {
            z = true;
        }
        if (z || this.callback.headerView.isPublicShared) {
            this.callback.headerView.showSharing();
        } else {
            this.callback.headerView.setSharingVisibility(8);
        }
        // The views are updated whichever branch ran.
        this.callback.headerView.updateViews();
    }
}
