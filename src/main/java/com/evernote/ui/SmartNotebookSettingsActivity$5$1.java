/*
 * An EvernoteAsyncTask whose background step catches and logs any exception raised in its body and
 * returns null. Its post-execute step runs the base handling first and stops early when the task
 * is cancelled or the activity is finishing.
 */
package com.evernote.ui;

import android.app.Activity;

import com.evernote.ui.helper.EvernoteAsyncTask;

class SmartNotebookSettingsActivity$5$1 extends EvernoteAsyncTask<Void, Void, Void> {
    SmartNotebookSettingsActivity$5$1(SmartNotebookSettingsActivity$EmptyClickListener listener, Activity activity, String smartNotebookScreenClickActionNotebook) {
        super(activity);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            throw null;
        } catch (Exception e) {
            LOGGER.error("", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (isCanceledOrFinishing()) {
            return;
        }
        throw null;
    }
}
