/*
 * Sorts the note guids of a multi-select delete into success and failure lists on a background
 * thread, and returns them as an UndoAsyncTask whose undo action can later restore the successes.
 * For each guid it opens a NoteCursorList and takes the DraftLockManager lock. It then follows the
 * guid to its current value, checks delete permission, and records the note under the guid it
 * ended on. Each note's cursor and lock are released before the next note starts.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import app.breadcrumb.Breadcrumbs;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.NotePermissionHelper;

import app.draft.DraftLockManager;
import logging.Logger2;
import app.util.flags.FlagBits;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DeleteNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final Logger2 LOG = new Logger2("DeleteNotesAsyncTask", null);

    protected List<String> notes;
    protected boolean business;

    public DeleteNotesAsyncTask(EvernoteFragment fragment, @NonNull Account account, List<String> notes, boolean business) {
        super(fragment, account);
        this.notes = notes;
        this.business = business;
    }

    @Override
    protected TaskState doInBackground(Void... params) {
        // The undo state needs a reference to itself for its click listener, but the holder must
        // be passed in before that state exists. So the holder starts empty and is filled just
        // after construction.
        final AtomicReference<UndoAsyncTask> reference = new AtomicReference<>(null);
        final UndoAsyncTask undoTask = new UndoAsyncTask(this, account, OperationMode.DELETE, 0, Evernote.getAppContext(), reference);
        reference.set(undoTask);
        for (String guid : notes) {
            // Cancelling returns the partial state, so notes already handled keep their entries.
            if (isCancelled()) {
                LOG.debug("doInBackground - isCancelled() returned true so returning early", null);
                return undoTask;
            }
            // The count goes up before any check, so it includes corrupted, skipped and failed
            // notes. For example, three guids where one lacks permission still end with a count of
            // 3.
            undoTask.count++;
            String origGuid = guid;
            // currentGuid changes if the note's guid changed since the list was built
            String currentGuid = guid;
            NoteCursorList noteCursor = null;
            try {
                noteCursor = NoteCursorList.createForNotebook(account, origGuid, business);

                // skip notes marked as corrupted
                if (FlagBits.hasAnyFlagSet(noteCursor.getStateMask(0))) {
                    LOG.warn("doInBackground - skipped deleting a corrupted note", null);
                    // A corrupted note is recorded under the guid from the list, because no guid
                    // lookup has happened yet.
                    undoTask.addFailure(origGuid);
                } else {
                    // Lock the note for editing
                    boolean canDelete;
                    // false if the note is skipped for lack of permission
                    boolean permitted = true;
                    try {
                        DraftLockManager.getInstance().lock(guid);

                        // Get the note's current guid
                        String updatedNoteStatus = EvernoteService.getUpdatedGuid(account, currentGuid, 0);

                        // When the service reports a different guid, the lock and cursor held
                        // under the old guid are dropped and taken again under the new one. This
                        // way the finally block unlocks the guid that is locked at that point.
                        if (!guid.equals(updatedNoteStatus)) {
                            DraftLockManager.getInstance().unlock(guid);
                            currentGuid = updatedNoteStatus;
                            noteCursor.releaseResources();

                            // Re-lock and create a new cursor with the new guid
                            DraftLockManager.getInstance().lock(updatedNoteStatus);
                            noteCursor = NoteCursorList.createForNotebook(account, currentGuid, business);
                        }

                        // Notes that may not be deleted are skipped, counting neither as success nor failure
                        if (NotePermissionHelper.getPermissions2(account, noteCursor.getSecondaryText(0)).noDelete) {
                            LOG.debug("doInBackground - no permission to delete note; skipping", null);
                            permitted = false;
                            canDelete = false;
                        } else {
                            // A note whose resource count is zero is recorded as a failure, not a
                            // success.
                            canDelete = noteCursor.countNoteResources(0) != 0;
                        }
                    } catch (Exception e) {
                        LOG.error("doInBackground - exception thrown getting lock or deleting note: ", e);
                        // An exception while locking, resolving or checking leaves permitted true,
                        // so the note becomes a failure entry.
                        canDelete = false;
                    } finally {
                        try {
                            // Unlock the note
                            DraftLockManager.getInstance().unlock(currentGuid);
                        } catch (Exception ex) {
                            LOG.error("doInBackground - exception thrown unlocking note for editing: ", ex);
                        }
                    }

                    if (permitted) {
                        if (canDelete) {
                            Breadcrumbs.recordNote("via multi-select", noteCursor.getKey(0));
                            undoTask.addSuccess(currentGuid);
                        } else {
                            undoTask.addFailure(currentGuid);
                        }
                    }
                }
            } finally {
                // This releases whichever cursor is current; after a guid change, that is the one
                // made for the new guid.
                if (noteCursor != null) {
                    noteCursor.releaseResources();
                }
            }
        }
        return undoTask;
    }

}
