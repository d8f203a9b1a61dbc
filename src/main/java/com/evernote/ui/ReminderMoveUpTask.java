/*
 * Moves a note's reminder to just after a given time after shifting the other reminders up. First
 * it calls bulkMoveReminders for guid and notebookGuid with time, a false flag and an offset of
 * 5000; the debug line describes this as moving reminders >= time up. Next, while holding the
 * note's draft lock, it moves that note's reminder to time plus 4999 and broadcasts that the
 * reminder order changed. Finally it posts to the UI handler to decrement the fragment's
 * pending-operation count.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.util.ReminderUtil;

import app.draft.DraftLockManager;

import java.io.IOException;

class ReminderMoveUpTask implements Runnable {

    final NoteListFragment fragment;

    final long time;
    final String guid;
    final String notebookGuid;
    final String noteGuid;

    ReminderMoveUpTask(NoteListFragment fragment, long time, String guid, String notebookGuid, String noteGuid) {
        this.fragment = fragment;
        this.time = time;

        this.guid = guid;
        this.notebookGuid = notebookGuid;
        this.noteGuid = noteGuid;
    }

    @Override
    public void run() {
        if (NoteListFragment.DEBUG) {
            NoteListFragment.Companion.getLOGGER().debug(new StringBuilder("bulk moving reminders up if they are >= ")
                    .append(time).append(" for ").append(guid).append(" and linked nb: ").append(notebookGuid).toString(), null);
        }

        fragment.bulkMoveReminders(guid, notebookGuid, time, false, 5000);
        try {
            // For example, time 100000 gives a target of 104999, one less than the 5000 offset
            // used for the bulk move.
            long targetTime = time + 5000L - 1L;
            // The unlock sits in finally, so the note is released even when moveReminder or the
            // broadcast throws.
            DraftLockManager.getInstance().lock(noteGuid);

            ReminderAsyncTask.moveReminder(Evernote.getAppContext(), fragment.getAccount(), noteGuid, notebookGuid,
                    ReminderAsyncTask.MoveDirection.TOP, false, false, targetTime, noteGuid, targetTime);
            ReminderUtil.sendReminderViewOrderChanged(Evernote.getAppContext());

        } finally {
            try {
                // An IOException from unlock is logged rather than propagated.
                DraftLockManager.getInstance().unlock(noteGuid);
            } catch (IOException e) {
                NoteListFragment.Companion.getLOGGER().error(new StringBuilder("note ").append(noteGuid)
                        .append("should have been locked but wasn't").toString(), e);
            }
        }

        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                NoteListFragment fragment = ReminderMoveUpTask.this.fragment;
                // The decrement happens even when the fragment is detached; forced progress is
                // cleared only if the fragment is attached and the count is zero.
                fragment.pendingOperationCount--;
                if (fragment.isAttachedToActivity()) {
                    if (fragment.pendingOperationCount == 0) {
                        fragment.setForceProgress(false);
                    }
                }
            }
        });
    }
}
