/*
 * Clears the fragment's reminder locally and refreshes its view before looking at the result, so
 * the reminder shows as removed even when the request failed. Errors get a failure toast and a log
 * entry. Success shows the caller's message and touches the reminder service.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R

internal class ReminderRemoveCallback(private val fragment: SingleNoteFragment,
                                      /**
                                       * @return true if the date order should be kept
                                       */
                                      private val keepOrder: Boolean,
                                      /**
                                       * this is the message to show after removal
                                       */
                                      private val successMessage: Int) : SingleNoteFragment.ReminderCallback() {

    override fun onResult(e: Exception?) {
        // fragment.reminder must be non-null, or !! throws NullPointerException.
        val reminder = fragment.reminder!!
        // With keepOrder true, orderDate survives and only the reminder and done dates are
        // cleared. With false, all three dates are cleared.
        if (!keepOrder) {
            reminder.orderDate = null
        }
        reminder.reminderDate = null
        reminder.doneDate = null
        fragment.refreshReminderView()
        if (e != null) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.error("reminder: could not be removed", e)
        } else {
            SingleNoteFragment.LOG.info("reminder removed", null)
            ToastUtils.showResourceAtGravity(successMessage, Toast.LENGTH_LONG, 0)
            Evernote.svgCrashCount
            ReminderUtil.touchReminderService()
        }
    }
}
