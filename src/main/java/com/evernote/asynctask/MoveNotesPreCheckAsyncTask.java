/*
 * Runs the per-note move precheck in the background over notes selected in a list, and reports one
 * combined result to a listener on the UI thread. doInBackground reads each selected row from the
 * NoteCursorList and skips notes already in the target notebook. It runs a
 * MoveNotePreCheckAsyncTask inline for each remaining note and stops after the first result that
 * asks for a warning. onPostExecute hands the result to the callback only while the fragment is
 * still attached.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteCursorList;
import com.evernote.ui.helper.ProgressCallback;

import java.util.HashMap;
import java.util.Map;

import logging.Logger2;

public class MoveNotesPreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult> {

    protected static final Logger2 LOG = new Logger2 ("MoveNotesPreCheckAsyncTask", null);
    protected AsyncTaskListener callback;
    protected EvernoteFragment fragment;
    private NoteCursorList noteList;
    private Map<Integer, String> guidsByIndex;
    private boolean sourceIsLinked;
    private String targetNotebookGuid;
    private String targetNotebookLabel;
    private boolean checkAllowed;
    private Account sourceAccount;
    private Account targetAccount;

    public MoveNotesPreCheckAsyncTask (EvernoteFragment fragment,
                                       Account sourceAccount,
                                       Account targetAccount,
                                       NoteCursorList noteList,
                                       HashMap<Integer, String> guidsByIndex,
                                       boolean sourceIsLinked,
                                       String targetNotebookGuid,
                                       String targetNotebookLabel,
                                       boolean checkAllowed,
                                       AsyncTaskListener callback) {
        this.fragment = fragment;
        this.callback = callback;
        this.noteList = noteList;
        // Keys are row positions in noteList; copying the map means later changes to the caller's
        // map do not affect this task.
        this.guidsByIndex = new HashMap<> (guidsByIndex);
        this.sourceIsLinked = sourceIsLinked;
        this.targetNotebookGuid = targetNotebookGuid;
        this.targetNotebookLabel = targetNotebookLabel;
        this.checkAllowed = checkAllowed;
        this.sourceAccount = sourceAccount;
        // A null target account means the move stays within the source account.
        this.targetAccount = targetAccount != null ? targetAccount : sourceAccount;
    }

    @Override
    protected MoveNotePreCheckAsyncTask.PreCheckResult doInBackground (Void... params) {
        MoveNotePreCheckAsyncTask.PreCheckResult result = null;
        // HashMap key order does not follow row order, so which notes are checked before a warning
        // stops the loop is not tied to their position in the list.
        for (Integer index : guidsByIndex.keySet()) {
            // The check sits at the top of the loop, so a warning result is the one returned; with
            // no warning, the result of the last note checked is returned.
            if (result != null && result.showWarning) {
                LOG.debug ("doInBackground - needsToWarn is true; breaking out of warm up pass", null);
                break;
            }
            String noteGuid = noteList.getSecondaryText (index);
            String sourceNotebookGuid = noteList.getNotebookGuid (index);
            String title = noteList.getKey (index);
            // TextUtils.equals treats two nulls as equal, so a note with no notebook guid is also
            // skipped when the target guid is null.
            if (TextUtils.equals (sourceNotebookGuid, targetNotebookGuid)) {
                LOG.debug ("doInBackground - index = " + index + " source and target GUIDs are equal; continuing", null);
                continue;
            }
            ProgressCallback progressCallback = new ProgressCallback (fragment.mActivity, 828);
            MoveNotePreCheckAsyncTask moveNoteTask = new MoveNotePreCheckAsyncTask (fragment.mActivity, sourceAccount, targetAccount, noteGuid, sourceNotebookGuid, sourceIsLinked, targetNotebookGuid, checkAllowed, progressCallback, title, targetNotebookLabel, getClass ().getName ());
            moveNoteTask.runInLegacyMode(false);
            // Runs inline on this background thread instead of starting the inner task on its own.
            result = moveNoteTask.doInBackgroundWork();

            LOG.debug ("doInBackground - index = " + index + "; needsToWarn = " + result.showWarning, null);
        }
        // We may not have executed the doInBackgroundWork method because there were no notes that needed
        // to be moved. Return a result to prevent crash in onPostExecute.
        if (result == null) {
            result = new MoveNotePreCheckAsyncTask.PreCheckResult();
            result.showWarning = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute (MoveNotePreCheckAsyncTask.PreCheckResult result) {
        super.onPostExecute (result);
        // Nothing is delivered once the fragment is detached, so the callback does not run against
        // a UI that is gone.
        if (fragment != null && fragment.isAttachedToActivity ()) {
            if (callback != null) {
                // The error argument is always null here; the outcome reaches the listener only
                // through the result.
                callback.onCompleted (null, result);
            }
            else {
                LOG.warn ("onPostExecute - mCallback is null so calling back to no one", null);
            }
        }
        else {
            LOG.warn ("onPostExecute - mFragment is null or not attached to activity; aborting", null);
        }
    }
}
