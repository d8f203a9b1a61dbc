package com.evernote.ui;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evernote.publicinterface.ProviderUris;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

/**
 * Writes the given column values to one smart-tag row, matched by sticker_id, off the main thread.
 */
class SmartNotebookSettingsActivity$7 extends AsyncTask<Void, Void, Void> {
    final /*synthetic*/ SmartNotebookSettingsActivity this$0;
    final /*synthetic*/ String[] val$col_args;
    final /*synthetic*/ String[] val$col_names;
    final /*synthetic*/ int val$stickerId;
    Exception exception;

    SmartNotebookSettingsActivity$7(SmartNotebookSettingsActivity this$0, String[] colNames, String[] colArgs, int stickerId) {
        this.this$0 = this$0;
        this.val$col_names = colNames;
        this.val$col_args = colArgs;
        this.val$stickerId = stickerId;
    }

    public Void doInBackground(Void... params) {
        try {
            ContentValues values = new ContentValues();
            // The names and values are paired by index, so the values array must be at least as
            // long as the names.
            for (int i = 0; i < val$col_names.length; i++) {
                values.put(val$col_names[i], val$col_args[i]);
            }

            this.this$0.getAccount().provider().update(ProviderUris.SmartTagUris.smartTagsUri,
                    values, "sticker_id=?", new String[]{"" + val$stickerId});

        } catch (Exception e) {
            // The exception is kept so onPostExecute, on the main thread, can show the failure
            // toast.
            this.exception = e;
            SmartNotebookSettingsActivity.logger.error("updateColumninBackground", e);
        }
        return null;
    }

    public void onPostExecute(Void result) {
        if (this.exception != null) {
            ToastUtils.showResourceAtGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0);
        }
    }
}
