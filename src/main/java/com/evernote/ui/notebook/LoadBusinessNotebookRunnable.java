/*
 * Fills the publish screen from the loaded business notebook. Dialogs are cleared first, then the
 * description, privilege and spinner are set, and loaded is set to true only after all of these
 * are done.
 */
package com.evernote.ui.notebook;

import types.BusinessNotebook;
import app.account.SyncedNotebook;

import com.evernote.util.EditTextUtil;

class LoadBusinessNotebookRunnable implements Runnable {

    final NotebookPublishedActivity activity;

    LoadBusinessNotebookRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // This runs before the null checks, so open dialogs are dismissed even when there is
        // nothing to show; in that case loaded stays false.
        activity.betterRemoveAllDialogs();
        SyncedNotebook syncedNotebook = activity.businessNotebook;
        if (syncedNotebook == null) {
            return;
        }
        BusinessNotebook businessNotebook = syncedNotebook.getBusinessNotebook();
        if (businessNotebook == null) {
            return;
        }
        EditTextUtil.setTextAndSetSelectionToEnd(activity.descriptionEditText, businessNotebook.getNotebookDescription());
        activity.privilege = businessNotebook.getPrivilege();
        activity.permissionsSpinner.setSelectedPermission(activity.privilege);
        activity.loaded = true;
    }
}
