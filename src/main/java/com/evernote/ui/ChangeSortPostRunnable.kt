/*
 * Installs a re-sorted cursor built by ChangeSortWorker on the fragment's handler, then resets the
 * selection and scrolls to the top.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteCursorList

internal class ChangeSortPostRunnable(
        private val worker: ChangeSortWorker,
        private val cursor: NoteCursorList?
) : Runnable {
    override fun run() {
        val fragment = worker.handler.fragment
        if (fragment.mbIsExited || !fragment.isAttachedToActivity() || cursor == null) {
            // An exited or detached fragment cannot take the new cursor, so it is released here
            // instead.
            cursor?.releaseResources()
        } else {
            fragment.setForceProgress(false)
            fragment.mActivity.closeContextMenu()
            fragment.adapter?.releaseResources()
            fragment.setListAdapter(cursor)
            fragment.selectedPosition = -1
            fragment.lastPosition = -1
            fragment.createAdapter(cursor, false)
            (fragment.getListView() as? android.widget.ListView)?.setSelection(0)
        }
    }
}
