/*
 * Runs in the background when a picked note has the DALTETRO_PDF content class. It collects the
 * note's image resource URIs and checks that each one opens for reading, then finishes the host
 * activity. doInBackground stores the note GUID and share handler from its parameters, and
 * onPostExecute uses them to build the result intent. onCancelled and onPostExecute do no activity
 * work once the fragment has exited or the activity is already finishing.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import app.content.ShareHandler;
import com.evernote.client.Account;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

class NoteListPickerFragment$1 extends EvernoteAsyncTask<Object, Void, ArrayList<Uri>> {
    /**
     * Set from params[2] in doInBackground before any return; onPostExecute calls createIntent on
     * it when the result is non-null.
     */
    private ShareHandler contentClass;
    final Account account;
    final NoteListPickerFragment fragment;
    /**
     * Set from params[0] in doInBackground and later returned to the caller as the "note_guid"
     * extra.
     */
    private String noteGuid;

    NoteListPickerFragment$1(NoteListPickerFragment fragment, Activity activity, Account account) {
        super(activity);
        this.fragment = fragment;
        this.account = account;
    }

    /**
     * A cancelled load still closes the picker, unless the fragment has exited or the activity is
     * already finishing.
     */
    protected void onCancelled() {
        LOGGER.info("onCancelled()::downloadRes", null);
        super.onCancelled();
        if (this.fragment.mbIsExited) {
            return;
        }
        if (this.mActivity.isFinishing()) {
            return;
        }
        this.mActivity.finish();
    }

    protected ArrayList<Uri> doInBackground(Object... params) {
        ParcelFileDescriptor pfd = null;
        // The parameter order must match the execute call in
        // NoteListPickerFragment.onNoteItemClick: GUID, then a boolean, then the ShareHandler; a
        // different type gives a ClassCastException.
        this.noteGuid = (String) params[0];
        this.contentClass = (ShareHandler) params[2];
        // The first query passes false; if it yields null or an empty list, the same query is
        // retried with true.
        ArrayList<Uri> hashUris = this.account.getNotesHelper().getImageHashUris2(this.noteGuid, false);
        if (hashUris == null || hashUris.isEmpty()) {
            hashUris = this.account.getNotesHelper().getImageHashUris2(this.noteGuid, true);
        }
        if (hashUris == null || hashUris.isEmpty()) {
            LOGGER.error("launch daltetro error::getImageHashUris is null", null);
            // Null is the failure signal; onPostExecute turns it into an error toast.
            return null;
        }
        Iterator<Uri> iterator = hashUris.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Uri uri = (Uri) iterator.next();
            try {
                // Each URI is opened read-only just to prove it resolves, and the descriptor is
                // closed at once; a null descriptor discards the whole list, so the result becomes
                // null.
                pfd = this.mActivity.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
                if (pfd == null) {
                    hashUris = null;
                    break;
                }
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        LOGGER.error("failed to close file descriptor", e);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error downloading::" + hashUris + e.toString(), e);
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException closeException) {
                        LOGGER.error("failed to close file descriptor", closeException);
                    }
                }
                return null;
            } catch (Throwable t) {
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException closeException) {
                        LOGGER.error("failed to close file descriptor", closeException);
                    }
                }
                throw t;
            }
        }
        // Reached with the full list only when every URI opened; for example, three URIs that all
        // open return all three.
        return hashUris;
    }

    protected void onPostExecute(ArrayList<Uri> downloadRes) {
        LOGGER.info("onPostExecute()::downloadRes", null);
        super.onPostExecute(downloadRes);
        if (this.fragment.mbIsExited) {
            return;
        }
        if (this.mActivity.isFinishing()) {
            return;
        }
        if (downloadRes == null) {
            // On failure the toast reads "network unreachable" if the network is down and the
            // generic load error otherwise, and the activity finishes without setting a result.
            ToastUtils.showText(this.mActivity.getString(NetworkUtils.isNetworkUnreachable(this.mActivity.getApplicationContext()) ? R.string.network_is_unreachable : R.string.note_load_error_msg), Toast.LENGTH_LONG);
            this.mActivity.finish();
            return;
        }
        // Only the activity is passed to createIntent; the note GUID is added as an extra and the
        // intent is returned with RESULT_OK.
        Intent intent = this.contentClass.createIntent(this.mActivity, null, null, null);
        intent.putExtra("note_guid", this.noteGuid);
        this.mActivity.setResult(Activity.RESULT_OK, intent);
        this.mActivity.finish();
    }
}
