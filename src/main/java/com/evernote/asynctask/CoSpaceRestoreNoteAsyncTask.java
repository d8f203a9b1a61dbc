package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * MultiNoteAsyncTask extension that reports restored co-space notes as successes or failures.
 */
public class CoSpaceRestoreNoteAsyncTask extends MultiNoteAsyncTask {

    /**
     * logger for this task
     */
    protected static final logging.Logger2 LOG = new logging.Logger2("CoSpaceRestoreNoteAsyncTask", null);

    /**
     * selected notes, each mapped to whether its restore succeeded
     */
    private Map<String, Boolean> selectedNotes;

    /**
     * Constructor
     *
     * @param notesFragment       the fragment the task belongs to
     * @param account             The Account under which the task should operate
     * @param notesToRestore      Notes to be restored, each mapped to whether it succeeded
     * @param isAnyCellularNetwork not used
     */

    public CoSpaceRestoreNoteAsyncTask(final EvernoteFragment notesFragment,
                                       @NonNull final Account account,
                                       final HashMap<String, Boolean> notesToRestore,
                                       final boolean isAnyCellularNetwork) {
        super(notesFragment, account);
        // The map is copied, so changes the caller makes later do not affect this task;
        // isAnyCellularNetwork is dropped.
        selectedNotes = new HashMap<>(notesToRestore);
    }

    /**
     * Records each note as a success or failure according to its map value.
     *
     * @param params parameters required by async task but is not used here.
     * @return MultiNoteAsyncTask.TaskState restore operation result
     */
    @Override
    protected TaskState doInBackground(final Void[] params) {
        TaskState state = new TaskState(account, OperationMode.RESTORE, 0);
        LOG.log("doInBackground - restoring coop space " + selectedNotes.size() + " note(s)", null);

        // No restore is performed here; each outcome comes from the map value, and a null value
        // counts as a failure.
        for (Map.Entry<String, Boolean> entry : selectedNotes.entrySet()) {
            // count grows for every entry, so count always equals successes plus failures.
            state.count += 1;

            if (entry.getValue() != null && entry.getValue()) {
                state.addSuccess(entry.getKey());
            } else {
                state.addFailure(entry.getKey());
            }
        }

        return state;
    }
}
