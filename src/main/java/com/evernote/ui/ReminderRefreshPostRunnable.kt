/*
 * On the handler thread, merges a reminder cursor into the existing adapter and notifies the list;
 * a forced refresh also calls onRemindersRefreshed.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteCursorList

internal class ReminderRefreshPostRunnable(
        private val parent: ReminderRefreshRunnable,
        private val cursor: NoteCursorList?
) : Runnable {
    override fun run() {
        val fragment = parent.handler.fragment
        if (fragment.mbIsExited || !fragment.isAttachedToActivity() || fragment.adapter == null) {
            // When there is no adapter to merge into, or the fragment is gone, the cursor is
            // released instead.
            cursor?.releaseResources()
        } else {
            fragment.adapter!!.appendGroupsFrom(cursor)
            fragment.listAdapter?.notifyDataSetChanged()
            fragment.onAdapterChanged()
            if (parent.force) {
                fragment.onRemindersRefreshed()
            }
        }
    }
}
