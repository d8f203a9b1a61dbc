/*
 * Moves a note's reminder to just before a given time after shifting the other reminders down.
 * First it calls bulkMoveReminders for guid and notebookGuid with time, a true flag and an offset
 * of -5000; the debug line describes this as moving reminders <= time down. Next, while holding
 * the note's draft lock, it moves that note's reminder to time minus 5000 and broadcasts that the
 * reminder order changed. Finally it posts to the UI handler to decrement the fragment's
 * pending-operation count.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtil;

import app.draft.DraftLockManager;

class ReminderMoveDownTask implements Runnable {

    final NoteListFragment fragment;

    final long time;
    final String guid;
    final String notebookGuid;
    final String noteGuid;

    ReminderMoveDownTask(NoteListFragment fragment, long time, String guid, String notebookGuid, String noteGuid) {
        this.fragment = fragment;
        this.time = time;

        this.guid = guid;
        this.notebookGuid = notebookGuid;
        this.noteGuid = noteGuid;
    }

    @Override
    public void run() {
        if (NoteListFragment.DEBUG) {
            NoteListFragment.Companion.getLOGGER().debug(new StringBuilder("bulk moving reminders down if they are <= ")
                    .append(time).append(" for ").append(guid).append(" and linked nb: ").append(notebookGuid).toString(), null);
        }

        fragment.bulkMoveReminders(guid, notebookGuid, time, true, -5000);

        try {
            // For example, time 100000 gives a target of 95000, matching the -5000 offset used for
            // the bulk move.
            long targetTime = time - 5000L;
            // The unlock sits in finally, so the note is released even when moveReminder or the
            // broadcast throws.
            DraftLockManager.getInstance().lock(noteGuid);

            ReminderAsyncTask.moveReminder(Evernote.getAppContext(), fragment.getAccount(), noteGuid, notebookGuid,
                    ReminderAsyncTask.MoveDirection.TOP, false, false, targetTime, noteGuid, targetTime);
            ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext());

        } finally {
            try {
                // An exception from unlock is logged rather than propagated.
                DraftLockManager.getInstance().unlock(noteGuid);
            } catch (Exception e) {
                NoteListFragment.Companion.getLOGGER().error(new StringBuilder("note ").append(noteGuid)
                        .append("should have been locked but wasn't").toString(), e);
            }
        }

        // The pending-operation count is changed through the UI handler, not on the thread running
        // this task.
        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                NoteListFragment fragment = ReminderMoveDownTask.this.fragment;
                // The count drops even when the fragment is detached; forced progress is cleared
                // only when the count reaches zero and the fragment is attached.
                if (--fragment.pendingOperationCount == 0) {
                    if (fragment.isAttachedToActivity()) {
                        fragment.setForceProgress(false);
                    }
                }
            }
        });
    }
}
