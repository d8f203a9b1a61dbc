/*
 * Shows an unread count as the subtitle of the work-chat drawer group. A count of zero or below
 * clears the subtitle, and the list is redrawn only when the subtitle text actually changes.
 */
package com.evernote.ui;

import com.evernote.util.TextHighlightUtil;
import com.obnevio.websocket.db.WebSocketDb;

class HomeUnreadCountListener implements WebSocketDb.CountCallback {

    final HomeDrawerFragment fragment;

    HomeUnreadCountListener(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCount(int count) {
        // Without a work-chat group there is nothing to update.
        if (null == fragment.workChatGroup) {
            return;
        }
        String current = fragment.workChatGroup.subtitle;
        // For example, count 3 gives "3", while 0 or -1 gives null.
        String newCount = count <= 0 ? null : String.valueOf(count);
        if (!TextHighlightUtil.contentEquals(current, newCount)) {
            if (count <= 0) {
                fragment.workChatGroup.subtitle = null;
            } else {
                fragment.workChatGroup.subtitle = String.valueOf(count);
            }
            // invalidateViews redraws the visible rows so that the new subtitle appears.
            fragment.groupsListView.invalidateViews();
        }
    }
}
