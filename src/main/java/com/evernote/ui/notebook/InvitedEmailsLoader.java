/*
 * Loads notebook rows from the fragment's account and then gives each collected email the
 * email-and-notification level on the fragment. call() gathers the column-2 string of every row
 * whose column-5 privilege is not REVOKED, closing the cursor when done. onCompleted() consumes
 * that list and then refreshes the fragment's current page and toolbar.
 */
package com.evernote.ui.notebook;

import app.sharing.model.NotificationLevel;
import app.sharing.model.SharePrivilege;
import com.evernote.ui.notebook.NotebookQuery.NotebookCursorResult;

import com.evernote.asynctask.AsyncTaskWorker;

import java.util.ArrayList;
import java.util.List;

class InvitedEmailsLoader implements AsyncTaskWorker {
    final NotebookFragment fragment;

    InvitedEmailsLoader(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStarted() {
    }

    @Override
    public Object call() throws Exception {
        List<String> emails = new ArrayList<String>();
        NotebookCursorResult result = fragment.getAccount().getNotebookUtil().loadNotebookByPosition(1,
                false);
        if (result != null) {
            try {
                // The do-while reads the current row before any moveToNext, so it relies on the
                // cursor already sitting on a valid row.
                do {
                    SharePrivilege privilege = SharePrivilege.Companion.fromValue(result.cursor.getInt(5));
                    if (privilege != SharePrivilege.REVOKED) {
                        emails.add(result.cursor.getString(2));
                    }
                } while (result.cursor.moveToNext());
            } finally {
                if (result.cursor != null) {
                    result.cursor.close();
                }
            }
        }
        return emails;
    }

    @Override
    public void onCompleted(Exception e, Object result) {
        // If call threw, result is null, so an empty list is used and the error is logged
        // before the page is refreshed.
        List<String> emails = result != null ? (List<String>) result : new ArrayList<String>();
        if (e != null) {
            NotebookFragment.LOG.error("", e);
        }

        for (String email : emails) {
            fragment.setNotificationLevel(email, NotificationLevel.EMAIL_AND_NOTIFICATION);
        }
        // When the fragment is detached, nothing is refreshed and the progress dialog is left
        // alone; when attached, the finally still dismisses it if a refresh throws.
        if (fragment.isAttachedToActivity()) {
            try {
                fragment.refreshCurrentPage();
                fragment.refreshToolbarMenu();
            } finally {
                fragment.progressDialog.dismiss();
            }
        }
    }
}
