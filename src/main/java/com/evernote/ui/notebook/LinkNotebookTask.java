/*
 * Resolves a shared-notebook link URI in the background and decides whether it can be joined.
 * onPreExecute shows dialog 89. doInBackground parses a username and shared notebook id from the
 * URI path and fetches the record through the session. It rejects the record when the notebook is
 * already linked or its guid already exists locally, keeping the reason in resultCode.
 * onPostExecute runs only if the fragment is still attached: it hides dialog 89, then shows an
 * error in dialog 92 for a null result, or stores the record and shows dialog 90.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LinkNotebookTask extends AsyncTask<Uri, Void, SharedNotebookRecord> {
    final NotebookFragment fragment;
    /**
     * Failure reason handed from doInBackground to onPostExecute: 0 none or unknown, 1 already
     * linked, 2 guid present locally, 3 permission denied on SharedNotebook.username, 4 invalid
     * auth. AsyncTask makes this background write visible on the UI thread.
     */
    int resultCode = 0;

    LinkNotebookTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showDialog(89);
    }

    @Override
    protected SharedNotebookRecord doInBackground(Uri... uris) {
        SharedNotebookRecord result = null;
        try {
            EvernoteSession session = EvernoteService.getSession2(fragment.mActivity, fragment.getAccount().getAccountInfo());
            Uri uri = uris[0];
            if (uri == null) {
                return result;
            }
            String path = uri.getPath();
            // Needs four consecutive non-empty slash-separated segments, and find takes the first
            // such run. For the path /a/bob/c/xyz, group 2 is bob and group 4 is xyz; any segments
            // after the fourth are ignored.
            Pattern p = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)");
            Matcher m = p.matcher(path);
            if (!m.find()) {
                return result;
            }
            String username = m.group(2);
            String sharedNotebookGlobalId = m.group(4);

            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(sharedNotebookGlobalId)) {
                return result;
            }

            // result is assigned before the checks below; any exception thrown later returns null
            // from the final return.
            result = session.getLinkedNotebookInfo(username, sharedNotebookGlobalId);
            // Extract the share name
            app.account.LinkedNotebook linkedNotebook = result.linkedNotebook;
            app.account.SyncedNotebook notebook = result.notebook;
            if (notebook != null && notebook.getContact() != null) {
                // The sharer name is written to the fragment before the cancel check, so it is set
                // even when the task ends up cancelled.
                fragment.joinUsername = SyncService.getSharerName(result.notebook,
                        linkedNotebook.getUsername());
            }
            if (isCancelled()) {
                return null;
            }

            if (linkedNotebook == null) {
                return null;
            }
            // An already linked notebook is reported through resultCode 1 rather than an
            // exception, and the task returns null.
            if (session.isNotebookLinked(linkedNotebook)) {
                resultCode = 1;
                return null;
            }
            // Look up the notebook guid in the local database
            Cursor cursor = null;
            try {
                Account account = fragment.getAccount();
                if (account != null) {
                    cursor = account.getProvider().query(
                            ProviderUris.NotebookUris.notebooksUri,
                            null,
                            "guid=?",
                            new String[]{linkedNotebook.getGuid()},
                            null);
                }
                // Any local row with the same guid counts as a conflict and is reported as
                // resultCode 2. A null account skips the lookup and lets the link go ahead.
                if (cursor != null && cursor.getCount() > 0) {
                    resultCode = 2;
                    return null;
                }
            } catch (Exception e) {
                NotebookFragment.LOG.error("Exception querying for linked notebook", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
            // empty the guid of the returned record
            linkedNotebook.setGuid(null);
            return result;
        } catch (errors.EdamUserException ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
        } catch (errors.EvernoteApiException ex) {
            // Only a permission-denied error naming SharedNotebook.username maps to code 3. Other
            // permission errors leave resultCode at 0 and fall through to the network-based
            // message.
            if (errors.ErrorCode.PERMISSION_DENIED == ex.getErrorCode()) {
                // The notebook was shared with a different username
                if ("SharedNotebook.username".equals(ex.getParameter())) {
                    resultCode = 3;
                }
            } else if (errors.ErrorCode.INVALID_AUTH == ex.getErrorCode()) {
                resultCode = 4;
            }
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
        } catch (TException ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
        } catch (Exception ex) {
            NotebookFragment.LOG.error("Can't Link Notebook", ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(SharedNotebookRecord result) {
        // If the fragment has left its activity, nothing is updated, including dialog 89 and
        // linkingInProgress.
        if (!fragment.isAttachedToActivity()) {
            return;
        }
        fragment.removeDialog(89);
        fragment.linkingInProgress = false;

        // Codes are checked in order. With code 0, the message depends only on whether the network
        // is reachable at this moment.
        if (result == null || result.linkedNotebook == null) {
            if (resultCode == 1) {
                // Already linked
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_already_linked);
            } else if (resultCode == 2) {
                // The person linked to his own notebook
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_owner_error);
            } else if (resultCode == 3) {
                // Linking from a different account error.
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_other_user_error);
            } else if (resultCode == 4) {
                // Invalid authentication error.
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error);
            } else if (NetworkUtils.isNetworkUnreachable(fragment.mActivity)) {
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network);
            } else {
                fragment.errorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve);
            }
            fragment.clearPendingAction("ACTION_LINK_NOTEBOOK");
            fragment.showDialog(92);
        } else {
            // The record is kept on the fragment for use after dialog 90 is shown.
            fragment.pendingLinkNotebook = result;
            fragment.showDialog(90);
        }
    }
}
