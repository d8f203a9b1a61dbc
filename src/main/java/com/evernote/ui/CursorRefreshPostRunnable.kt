package com.evernote.ui

import android.view.View
import com.evernote.ui.helper.NoteCursorList

/**
 * Applies the helper built by CursorRefreshWorker on the handler's looper and takes ownership of
 * it.
 */
internal class CursorRefreshPostRunnable(
        private val parent: CursorRefreshWorker,
        private val notFound: Boolean,
        private val helper: NoteCursorList?
) : Runnable {
    override fun run() {
        // A missing notebook shows dialog 2135, releases the helper unbound and returns.
        if (notFound) {
            helper?.releaseResources()
            parent.handler.fragment.betterShowDialog(2135)
            return
        }

        val fragment = parent.handler.fragment
        if (null != fragment.notebookGuid) {
            if (fragment.isBusinessNotebook || fragment.isSharedNotebook()) {
                fragment.refreshNotebookInfo(fragment.notebookGuid, fragment.notebookName)
            }
            val guid = fragment.notebookGuid
            val intent = fragment.getEffectiveIntent()
            // The toast is shown once: the extra is removed after the delayed post, so a later
            // refresh does not repeat it.
            if (null != intent && intent.getBooleanExtra("EXTRA_JUST_JOINED", false) && fragment.isBusinessNotebook) {
                fragment.mHandler.postDelayed(JoinedNotebookToastRunnable(fragment, guid), 1000L)
                intent.removeExtra("EXTRA_JUST_JOINED")
            }
        }
        // State may have changed while the worker ran, so exit and attachment are checked again
        // before binding.
        if (fragment.mbIsExited || !fragment.isAttachedToActivity()) {
            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning", null)
            // we need to clean up the new helper before exiting
            helper!!.releaseResources()
        } else {
            fragment.mActivity.closeContextMenu()
            // The new helper is bound before the old one is released, so the list never points at
            // a released cursor.
            fragment.createAdapter(helper, false)
            if (fragment.adapter != null) {
                // clean up the existing helper before replacing it
                NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR cleaning existing entity helper", null)
                // The old helper is released before setListAdapter replaces the reference,
                // since it could not be reached afterwards.
                fragment.adapter!!.releaseResources()
            }
            fragment.setListAdapter(helper)
            fragment.updateScreenTitle(fragment.toolbarTitle)
            fragment.onAdapterChanged()
            // Notify list header
            if (fragment.isBusinessNotebook) {
                fragment.updateListHeader()
            } else {
                fragment.headerLayout?.setVisibility(View.GONE)
            }
            fragment.setRefreshing(false, parent.refreshAll)
            // Message 7 refreshes the menu after the list changes.
            fragment.uiHandler.sendEmptyMessage(7)
        }
    }
}
