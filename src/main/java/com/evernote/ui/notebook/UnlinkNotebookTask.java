/*
 * Leaves a linked notebook in the background and reports the outcome on the UI thread.
 * doInBackground takes the share key as its first parameter. It returns 0 on success, or -1 when
 * the key is missing or any exception is thrown. onPostExecute runs only if the fragment is still
 * attached: a negative result shows dialog 92 with a network-aware message, otherwise a success
 * toast appears.
 */
package com.evernote.ui.notebook;

import android.os.AsyncTask;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.provider.ProviderCacheUtils;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

class UnlinkNotebookTask extends AsyncTask<String, Void, Integer> {
    final NotebookFragment fragment;

    UnlinkNotebookTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... params) {
        // A missing share key is handled like a server failure, so the user sees the unlinking
        // error message.
        if ((params == null) || (params.length < 1)) {
            return -1;
        }

        String shareKey = params[0];
        try {
            EvernoteSession session = EvernoteService.getSession2(fragment.mActivity, fragment.getAccount().getAccountInfo());
            ProviderCacheUtils.leaveLinkedNotebook(fragment.getAccount(), session, fragment.mActivity.getApplicationContext(), shareKey);
            NotebookFragment.LOG.info("unlinked shared notebook: 0", null);
            fragment.mActivity.getApplicationContext();
        } catch (errors.EvernoteApiException ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return -1;
        } catch (TException ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return -1;
        } catch (errors.EdamUserException ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return -1;
        } catch (Exception ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
            return -1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        if (result < 0) {
            // Network state is checked at completion time, so if the connection has come back
            // since the failure, the generic error message is shown.
            if (NetworkUtils.isNetworkUnreachable(fragment.mActivity)) {
                fragment.errorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error_no_network);
            } else {
                fragment.errorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error);
            }
            fragment.showDialogIfVisible(92);
        } else {
            ToastUtils.showResourceAtGravity(R.string.unlinking_notebook_success, 1, 0);
        }
    }
}
