/*
 * Marks the fragment's reminder done at the current time and refreshes its view before looking at
 * the result. The view therefore shows it complete even when the request failed. A failure toast
 * or a success toast follows, and success also touches the reminder service.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.oldEverTask.R
import java.util.Date

internal class ReminderCompleteCallback(private val fragment: SingleNoteFragment) : SingleNoteFragment.ReminderCallback() {

    override fun onResult(e: Exception?) {
        try {
            // A null reminder throws here and is handled by the catch below.
            val reminder = fragment.reminder!!
            reminder.doneDate = Date()
            fragment.refreshReminderView()
            if (e != null) {
                ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
                SingleNoteFragment.LOG.error("reminder: could not be marked complete", e)
            } else {
                SingleNoteFragment.LOG.info("reminder complete", null)
                ToastUtils.showResourceAtGravity(R.string.reminder_done, Toast.LENGTH_LONG, 0)
                Evernote.svgCrashCount
                ReminderUtil.touchReminderService()
            }
        } catch (e1: Exception) {
            SingleNoteFragment.LOG.info("reminder complete error", e1)
            fragment.updateReminderState(false)
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0)
        }
    }
}
