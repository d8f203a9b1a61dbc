/*
 * Removes note shortcuts for a list of note guids in the background and records each guid as a
 * success or failure in a TaskState in REMOVE_SHORTCUTS mode. A guid whose note key is missing
 * from the shortcut keys of the account's thumbnail helper counts as a success with no deletion
 * work. Other guids go through a ShortcutDeletionTask run synchronously on this thread. When at
 * least one guid succeeded, the shortcut data is refreshed and a shortcuts-updated event is sent.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.util.List;
import java.util.Set;

import logging.Logger2;

public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask
{
    protected static final Logger2 LOG;
    private Context context;
    private String linkedGuid;
    private boolean notifyChanges;
    protected List<String> guids;

    public RemoveShortcutsAsyncTask(final EvernoteFragment evernoteFragment, @NonNull final Account account, final List<String> guids, final Context context, final boolean notifyChanges, final String linkedGuid) {
        super(evernoteFragment, account);
        this.guids = guids;
        this.context = context;
        this.notifyChanges = notifyChanges;
        this.linkedGuid = linkedGuid;
    }

    protected TaskState doInBackground(final Void... array) {
        final TaskState taskState = new TaskState(this.account, OperationMode.REMOVE_SHORTCUTS, 0);
        final Set<String> shortcutKeys = this.account.getThumbnailHelper().getShortcutKeys();
        for (final String guid : this.guids) {
            // On cancellation the partial state is returned and the final refresh and event are
            // skipped, even if some removals already succeeded.
            if (this.isCancelled()) {
                RemoveShortcutsAsyncTask.LOG.debug("doInBackground - isCancelled() returned true so returning early", null);
                return taskState;
            }
            // Raised for each guid reached, before its outcome is known.
            ++taskState.count;
            // Keys are built as the NOTE item type value, an underscore, then the guid. A null key
            // set gives no answer, so deletion is tried for every guid.
            if (shortcutKeys != null && !shortcutKeys.contains(ItemType.NOTE.getValue() + "_" + guid)) {
                RemoveShortcutsAsyncTask.LOG.debug("doInBackground - guid already not in shortcuts; skipping removal", null);
                taskState.addSuccess(guid);
            }
            else {
                try {
                    final ShortcutDeletionTask shortcutDeletionTask = new ShortcutDeletionTask(this.context, this.account, ItemType.NOTE, guid, this.linkedGuid, this.notifyChanges, null);
                    shortcutDeletionTask.doBackgroundWork(false);
                    if (shortcutDeletionTask.backgroundWorkCompletedSuccessfully()) {
                        taskState.addSuccess(guid);
                    }
                    else {
                        taskState.addFailure(guid);
                    }
                }
                catch (Exception exception) {
                    // An exception fails only this guid; the loop goes on with the next one.
                    RemoveShortcutsAsyncTask.LOG.error("doInBackground - exception thrown: ", exception);
                    taskState.addFailure(guid);
                }
            }
        }
        final StringBuilder message = new StringBuilder("doInBackground - result.successes = ");
        message.append(taskState.getSuccessfulNames().size());
        LOG.debug(message.toString(), null);
        // An empty guid list, or one where every guid failed, sends no refresh and no event.
        if (!taskState.getSuccessfulNames().isEmpty()) {
            this.account.getThumbnailHelper().refresh(true);
            ShortcutUtil.sendShortcutsUpdated(this.context, "RemoveShortcutsAsyncTask");
        }
        return taskState;
    }

    static {
        LOG = new Logger2("RemoveShortcutsAsyncTask", null);
    }
}
