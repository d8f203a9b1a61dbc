/*
 * Updates the fragment's reminder after an add request. On error it only shows a toast and logs.
 * On success it sets the order date to date, clears the reminder and done dates, refreshes the
 * view, notifies the fragment and confirms with a toast.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import java.util.Date

internal class ReminderAddCallback(private val fragment: SingleNoteFragment,
                                   private val date: Date?) : SingleNoteFragment.ReminderCallback() {

    override fun onResult(e: Exception?) {
        if (e != null) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.error("reminder: could not be added", e)
        } else {
            // fragment.reminder must be set here, or !! throws NullPointerException.
            val reminder = fragment.reminder!!
            // On success a null date throws before any reminder field changes.
            if (date == null) {
                throw IllegalArgumentException("Use remove(false) to remove a reminder")
            }
            reminder.orderDate = date
            reminder.reminderDate = null
            reminder.doneDate = null
            fragment.refreshReminderView()

            fragment.onReminderAdded()

            ToastUtils.showResourceAtGravity(R.string.reminder_added, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.info("reminder: added ", null)
        }
    }
}
