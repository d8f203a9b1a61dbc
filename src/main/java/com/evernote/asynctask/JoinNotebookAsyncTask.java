/*
 * Joins a shared notebook from a link in the background, then opens it or shows an error dialog.
 * onPreExecute puts up a blocking progress dialog on the fragment's activity. doInBackground
 * resolves the link, checks the linked-notebook limit, links the notebook through the session and
 * makes sure a local row exists. It returns an Intent for the notebook, or null with errorCode
 * possibly set. onPostExecute runs on the UI thread and reads both the returned Intent and
 * errorCode, the only state handed across threads. A null result with no errorCode closes the
 * progress dialog and shows nothing else.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.account.LinkedNotebook;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.messaging.MessageTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.UpdateGuidManager;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import errors.ClaimAlreadyLinkedException;
import errors.ErrorCode;
import errors.EdamUserException;
import errors.EvernoteApiException;

import app.sharing.model.SharePrivilege;

public class JoinNotebookAsyncTask extends AsyncTask<String, Void, Intent> {

    protected static final Logger2 logger = new Logger2("JoinNotebookAsyncTask", null);

    Account account;

    EvernoteFragment fragment;
    Dialog dialog;
    ProgressDialog progressDialog;
    /**
     * Stays null when the link is empty or unresolvable, or when no linked notebook comes back;
     * onPostExecute then shows no error dialog.
     */
    ErrorCode errorCode = null;

    /**
     * Only passed on to the opened notebook as the "ExtraThreadId" extra.
     */
    private long threadId = -1;

    /**
     * Not used in the background step; it is only attached to the result Intent as
     * "NOTE_STOREURL".
     */
    private String noteStoreUrl;

    public JoinNotebookAsyncTask(Account account, EvernoteFragment fragment, long threadId, String noteStoreUrl) {
        this.account = account;
        this.fragment = fragment;
        this.threadId = threadId;
        this.noteStoreUrl = noteStoreUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled and has the fragment's activity set as owner, so
        // onPostExecute can check that activity before dismissing it.
        progressDialog = new ProgressDialog(fragment.mActivity);
        progressDialog.setOwnerActivity(fragment.mActivity);
        progressDialog.setMessage(fragment.mActivity.getString(R.string.linking_notebook_get_info_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Intent doInBackground(String... links) {
        // Only the first link is used. An empty or null link ends the task with a null result and
        // no error code.
        String urlstr = links[0];
        if (TextUtils.isEmpty(urlstr)) {
            return null;
        }
        // The resolved context string and the original URL are both needed by
        // getLinkedNotebookInfo; an empty result means the link was not recognised.
        String context = account.linkResolver().resolve(urlstr);
        if (TextUtils.isEmpty(context)) {
            return null;
        }

        try {
            // This check runs before any network call. For example, with a maximum of 250 and 250
            // synced notebooks outside workspaces, the task stops with LIMIT_REACHED.
            if (account.notebookUtil().countSyncedNotebooksWithoutWorkspace() >= account.info().getUserLinkedNotebookMax()) {
                errorCode = ErrorCode.LIMIT_REACHED;
                return null;
            }

            EvernoteSession evernoteSession = EvernoteService.getSession2(fragment.mActivity, account.info());

            SharedNotebookRecord nbInfo = evernoteSession.getLinkedNotebookInfo(context, urlstr);

            LinkedNotebook sharedNotebook = nbInfo.linkedNotebook;

            String notebookGuid = nbInfo.notebook.getGuid();

            if (sharedNotebook == null) {
                return null;
            }

            sharedNotebook = evernoteSession.linkSharedNotebook(sharedNotebook);

            // This branch is taken only for a notebook of the user's own business. The check that
            // the id is above 0 keeps two accounts with no business, both with id 0, from
            // matching. The guid lock holds the existence check and the insert together, and
            // finally releases it even if the insert throws.
            if (sharedNotebook.getBusinessId() == account.info().getBusinessId() && account.info().getBusinessId() > 0) {
                try {
                    UpdateGuidManager.getInstance().lock(notebookGuid);

                    if (account.notebookUtil().getRemoteNotebooksByLinked(notebookGuid).blockingGet() == null) {
                        logger.info("Adding business notebook row since sync didn't add it yet.", null);
                        SyncService.addBusinessNotebook(account, nbInfo.notebook, evernoteSession, true);
                    }
                }finally {
                    UpdateGuidManager.getInstance().unlock(notebookGuid);
                }
            } else {
                // Other notebooks, including business notebooks of a different business, are
                // synced as linked notebooks with META privilege.
                SyncService.syncLinkedNotebook(account, sharedNotebook, evernoteSession, SharePrivilege.META);
            }

            // Stamps the order entry of the joined notebook with the current time.
            account.notebookUtil().setNotebookOrder(sharedNotebook.getGuid(), true, System.currentTimeMillis());

            // The Intent is built for the notebook's own guid, not the linked record's guid.
            // EXTRA_JUST_JOINED marks it as a fresh join.
            return account.notebookUtil().createNotebookIntent(notebookGuid, true)
                    .putExtra("ExtraThreadId", threadId)
                    .putExtra("EXTRA_JUST_JOINED", true);

        } catch (EdamUserException e) {
            // Each failure is logged and mapped to an errorCode. ClaimAlreadyLinkedException and
            // any other exception become UNKNOWN, which onPostExecute may turn into a no-network
            // message.
            errorCode = e.getErrorCode();
            logger.error("Failed to retrieve notebook", e);
        } catch (ClaimAlreadyLinkedException e) {
            errorCode = ErrorCode.UNKNOWN;
            logger.error("Failed to retrieve notebook", e);
        } catch (EvernoteApiException e) {
            errorCode = e.getErrorCode();
            logger.error("Failed to retrieve notebook", e);
        } catch (Exception e) {
            errorCode = ErrorCode.UNKNOWN;
            logger.error("Failed to retrieve notebook", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        // The progress dialog is dismissed while its activity is still alive. The host may be gone
        // by the time the background work ends, so nothing else is shown and the activity is not
        // touched.
        if (progressDialog != null && progressDialog.isShowing()) {
            Activity owner = progressDialog.getOwnerActivity();
            if (owner != null && !owner.isDestroyed()) {
                progressDialog.dismiss();
            }
        }

        if (fragment.mbIsExited || fragment.mActivity == null || ((EvernoteFragmentActivity) fragment.mActivity).isExited()) {
            return;
        }

        if (intent != null) {
            // A missing restrictions extra reads as -1 before it is passed to tracking.
            int category = intent.getIntExtra("LINKED_NB_RESTRICTIONS", -1);
            MessageTracker.trackViewNotebook(category);

            intent.putExtra("NOTE_STOREURL", noteStoreUrl);

            fragment.launchIntentForResult(intent, -1);

        } else {

            // This is the default message; it is kept for error codes not matched below.
            String error = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);

            if (errorCode != null) {
                if (errorCode == ErrorCode.INVALID_AUTH) {
                    error = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
                } else if (errorCode == ErrorCode.PERMISSION_DENIED) {
                    error = fragment.mActivity.getString(R.string.linking_notebook_permission_denied);
                } else if (errorCode == ErrorCode.LIMIT_REACHED) {
                    error = fragment.mActivity.getString(R.string.max_notebooks_msg);
                } else if (errorCode == ErrorCode.UNKNOWN && NetworkUtils.isNetworkUnavailable(fragment.mActivity)) {
                    error = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
                }

                dialog = new AlertDialog.Builder(fragment.mActivity)
                        .setTitle(R.string.error)
                        .setMessage(error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Goes through the task's field because the listener parameter
                                // named dialog hides it.
                                JoinNotebookAsyncTask.this.dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        }
    }
}
