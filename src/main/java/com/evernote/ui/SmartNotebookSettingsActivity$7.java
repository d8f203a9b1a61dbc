/*
 * Writes one set of column values to a sticker's smart-tag row on a background thread, then shows
 * a failure toast on the main thread if the write threw. doInBackground pairs colNames[i] with
 * colArgs[i] in a ContentValues and updates the rows matching sticker_id through the account's
 * provider. Any exception is stored in exception and logged, and onPostExecute reads that field.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class SmartNotebookSettingsActivity$7 extends AsyncTask<Void, Void, Void> {
    final SmartNotebookSettingsActivity activity;
    final String[] colArgs;
    final String[] colNames;
    final int stickerId;
    Exception exception;

    SmartNotebookSettingsActivity$7(SmartNotebookSettingsActivity activity, String[] colNames, String[] colArgs, int stickerId) {
        this.activity = activity;
        this.colNames = colNames;
        this.colArgs = colArgs;
        this.stickerId = stickerId;
    }

    public Void doInBackground(Void... params) {
        try {
            ContentValues values = new ContentValues();
            // colArgs must be at least as long as colNames; any extra args are ignored.
            for (int i = 0; i < colNames.length; i++) {
                values.put(colNames[i], colArgs[i]);
            }

            this.activity.getAccount().provider().update(ProviderUris.SmartTagUris.smartTagsUri,
                    values, "sticker_id=?", new String[]{"" + stickerId});

        } catch (Exception e) {
            this.exception = e;
            SmartNotebookSettingsActivity.logger.error("updateColumninBackground", e);
        }
        return null;
    }

    public void onPostExecute(Void result) {
        if (this.exception != null) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
        }
    }
}
