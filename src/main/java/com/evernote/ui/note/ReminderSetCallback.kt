/*
 * Applies a new reminder time to the fragment's reminder before looking at the result, so the view
 * shows the new time even on failure. On success an existing reminder (isNew false) also has its
 * notification updated, and the reminder service is touched.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import java.util.Date

internal class ReminderSetCallback
(private val fragment: SingleNoteFragment,
 private val date: Date?,
 private val isNew: Boolean) : SingleNoteFragment.ReminderCallback() {

    override fun onResult(e: Exception?) {
        // fragment.reminder must be non-null, or !! throws NullPointerException.
        val reminder = fragment.reminder!!

        // A null date throws even when e is set, before any reminder field changes.
        if (date == null) {
            throw IllegalArgumentException("Use remove(false) to remove a reminder")
        }
        // Order and reminder dates both take date, and doneDate is cleared.
        reminder.orderDate = date
        reminder.reminderDate = date
        reminder.doneDate = null
        fragment.refreshReminderView()
        Evernote.svgCrashCount
        if (e != null) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
            SingleNoteFragment.LOG.error("reminder: could not be added", e)
        } else {
            SingleNoteFragment.LOG.info("reminder: added = $isNew $date", null)
            if (!isNew) {
                NotificationUtil.updateReminderNotification(fragment.account, fragment.getNoteGuid(), fragment.noteTitle, date)
            }

            ReminderUtil.touchReminderService()
        }
    }
}
