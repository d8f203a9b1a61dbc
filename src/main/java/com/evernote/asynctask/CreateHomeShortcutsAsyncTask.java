package com.evernote.asynctask;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.List;

/**
 * MultiNoteAsyncTask extension that creates home screen shortcuts to notes
 */
public class CreateHomeShortcutsAsyncTask extends MultiNoteAsyncTask {

    /**
     * logger for this task
     */
    protected static final logging.Logger2 LOG = new logging.Logger2("CreateHomeShortcutsAsyncTask", null);

    private List<String> noteGuids;
    /**
     * need it to create shortcuts on home launcher
     */
    private Context context;
    /**
     * passed on to the shortcut helper for each note
     */
    private boolean showToasts;

    /** Constructor
     * @param notesFragment the fragment the task belongs to
     * @param account The Account under which the task should operate
     * @param noteGuids list of notes to create shortcut
     * @param context a context needed to create a shortcut on home screen
     * @param showToasts passed on to the shortcut helper
     */
    public CreateHomeShortcutsAsyncTask(final EvernoteFragment notesFragment,
                                        @NonNull final Account account,
                                        List<String> noteGuids, Context context,
                                        boolean showToasts) {
        super(notesFragment, account);
        this.noteGuids = noteGuids;
        this.context = context;
        this.showToasts = showToasts;
    }

    /**
     * Creates a home screen shortcut for each note.
     *  Shouldn't be called from UI thread!
     * @param aVoid is not used but required by async task interface
     * @return the multi note task state that stores the successes and failures
     * @see MultiNoteAsyncTask.TaskState
     */

    @Override
    protected TaskState doInBackground(Void... aVoid) {
        TaskState state = new TaskState(account, OperationMode.CREATE_HOME_SHORTCUTS, 0);

        // The progress toast is shown once, after the first note has been tried, and its wording
        // depends on whether there are one or several notes.
        boolean wasFirstIteration = true;
        for (String noteGuid : noteGuids) {
            // On cancellation the partial state is returned, and count covers only the notes
            // already tried.
            if (isCancelled()) {
                LOG.log("doInBackground - isCancelled() returned true so returning early", null);
                return state;
            }

            try {
                ShortcutHelper.addNoteShortcutByGuid(noteGuid, context, account, false, showToasts);
                state.addSuccess(noteGuid);
            } catch (Exception e) {
                LOG.logError("doInBackground - exception thrown: ", e);
                state.addFailure(noteGuid);
            } finally {
                // Done in finally so that count grows whether the shortcut succeeded or failed.
                state.count += 1;
                if (wasFirstIteration) {
                    if (noteGuids.size() > 1) {
                        ToastUtils.showResourceAtGravity(R.string.creating_shortcuts, Toast.LENGTH_SHORT, 0);
                    } else {
                        ToastUtils.showResourceAtGravity(R.string.creating_shortcut, Toast.LENGTH_SHORT, 0);
                    }

                    wasFirstIteration = false;
                }
            }
        }

        return state;
    }
}
