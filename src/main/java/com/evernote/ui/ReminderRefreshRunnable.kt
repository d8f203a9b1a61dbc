/*
 * Builds a reminder cursor on a worker thread and posts ReminderRefreshPostRunnable to merge it;
 * skipped when the fragment has exited or has no adapter.
 */
package com.evernote.ui

internal class ReminderRefreshRunnable(internal val handler: NoteListHandler, internal val force: Boolean) : Runnable {

    override fun run() {
        val fragment = handler.fragment
        if (fragment.mbIsExited || fragment.adapter == null) {
            return
        }
        val reminders = fragment.createEntityHelper(false, true)
        fragment.mHandler.post(ReminderRefreshPostRunnable(this, reminders))
    }
}
