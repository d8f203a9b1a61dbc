/*
 * Handles MSG_FETCH_NEXT on a background thread. If the cursor is still open, it clears
 * refreshPending, then either asks the cursor to load more chunks asynchronously through the
 * fragment handler or, when no chunks remain, marks the account as no longer loading.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteCursorList

class FetchNextChunkThread(
        private val handler: NoteListHandler,
        private val cursor: NoteCursorList?
) : Thread() {

    override fun run() {
        val fragment = handler.fragment
        if (fragment.mbIsExited) {
            return
        }
        if (cursor != null && !cursor.isClosed) {
            fragment.refreshPending = false
            if (cursor.hasMoreChunksAny()) {
                cursor.refreshAsync(fragment.mHandler)
            } else {
                if (null != fragment.mActivity) {
                    fragment.account.info().setLoading(false)
                }
            }
        }
    }
}
