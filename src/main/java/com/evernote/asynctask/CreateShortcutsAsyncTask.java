package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;

import java.util.List;
import java.util.Set;

/**
 * MultiNoteAsyncTask extension that adds notes to the account's shortcuts
 */
public class CreateShortcutsAsyncTask extends MultiNoteAsyncTask {

    /** logger for this task */
    protected static final logging.Logger2 LOG = new logging.Logger2("CreateShortcutsAsyncTask", null);

    /** list of selected notes to create shortcuts for */
    private List<String> noteGuids;
    /** need it to add the shortcuts */
    private Context context;
    /** passed on to each ShortcutAdditionTask */
    private String shortcutName;

    /** Constructor
     * @param notesFragment the fragment the task belongs to
     * @param account The Account under which the task should operate
     * @param noteGuids list of notes to create shortcut
     * @param context needed to add the shortcuts
     * @param shortcutName passed on to each ShortcutAdditionTask
     */
    public CreateShortcutsAsyncTask(EvernoteFragment notesFragment,
                                    @NonNull Account account,
                                    List<String> noteGuids, Context context, String shortcutName) {
        super(notesFragment, account);

        this.noteGuids = noteGuids;
        this.context = context;
        this.shortcutName = shortcutName;
    }

    /**
     * Adds a shortcut for each note that does not have one yet.
     * @param params is not used but required by async task interface
     * @return the multi note task state that stores the successes and failures
     * @see MultiNoteAsyncTask.TaskState
     */
    @Override
    protected TaskState doInBackground(Void... params) {
        TaskState state = new TaskState(account, OperationMode.CREATE_SHORTCUTS, 0);

        // Read once before the loop; the shortcuts added by this loop are not reflected in this
        // set.
        Set<String> currentShortcuts = account.getThumbnailHelper().getShortcutKeys();

        for (String noteGuid : noteGuids) {
            if(isCancelled()) {
                LOG.log("doInBackground - isCancelled() returned true so returning early", null);
                return state;
            }

            state.count += 1;

            // Existing shortcut keys take the form "<note item type value>_<guid>"; a null set
            // means every note is added.
            if(currentShortcuts != null && currentShortcuts.contains(ItemType.NOTE.getValue() + "_" + noteGuid)) {
                // The note is already in the shortcuts set; do nothing, but register a success
                LOG.log("doInBackground - guid already in shortcuts; skipping addition", null);
                state.addSuccess(noteGuid);
            } else {
                try {
                    ShortcutAdditionTask addTask = new ShortcutAdditionTask(context, account,
                            ItemType.NOTE, noteGuid, shortcutName, false, null);
                    // Runs the addition synchronously on this background thread; the outcome is
                    // read through backgroundWorkCompletedSuccessfully().
                    addTask.doBackgroundWork(false);
                    if (addTask.backgroundWorkCompletedSuccessfully()) {
                        state.addSuccess(noteGuid);
                    } else {
                        state.addFailure(noteGuid);
                    }
                }
                catch (Exception e) {
                    LOG.logError("doInBackground - exception thrown: ", e);
                    state.addFailure(noteGuid);
                }
            }
        }

        LOG.log("doInBackground - result.successes = " + state.getSuccessfulNames().size(), null);
        // Shortcuts are only marked changed and refreshed when at least one note succeeded, and
        // notes that were already present count as successes.
        if(!state.getSuccessfulNames().isEmpty()) {
            account.getThumbnailHelper().refresh(true);
            ShortcutUtil.sendShortcutsUpdated(context, "CreateShortcutsAsyncTask");
        }

        return state;
    }
}
