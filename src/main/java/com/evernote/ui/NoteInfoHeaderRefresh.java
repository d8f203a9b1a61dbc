/*
 * Shows the header's permissions row when the note has a single-share recipient or owner type, or
 * is publicly shared, and hides it otherwise. Then it refreshes the header.
 */
package com.evernote.ui;

import com.evernote.ui.helper.NoteCursorList;

class NoteInfoHeaderRefresh implements Runnable {
    final NoteInfoHeaderView headerView;

    NoteInfoHeaderRefresh(NoteInfoHeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void run() {
        boolean singleShare = false;
        if (this.headerView.shareRecipientTypes.contains(NoteCursorList.ShareType.SINGLE_SHARE_RECIPIENT) || this.headerView.shareRecipientTypes.contains(NoteCursorList.ShareType.SINGLE_SHARE_OWNER)) {
            singleShare = true;
        }
        if (singleShare || this.headerView.isPublicShared) {
            this.headerView.setPermissionsVisibility(android.view.View.VISIBLE);
        } else {
            this.headerView.setPermissionsVisibility(android.view.View.GONE);
        }
        // updateHeader runs after the visibility is set, in both branches.
        this.headerView.updateHeader();
    }
}
