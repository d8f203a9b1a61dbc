/*
 * Carries one submitted notebook to submitNotebook on the posting thread, then always tidies up.
 * It removes the name dialog, clears busy state, sets offline-notebook upsell preference flags,
 * and broadcasts the new name when a notebook was given.
 */
package com.evernote.ui.notebook;

import android.content.Intent;

import android.utils.ContextExtensionsKt;
import app.account.ServiceLevel;

import com.evernote.PreferenceRegistry;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;

class SubmitNotebookRunnable implements Runnable {

    final SubmitCallbacks callbacks;
    final String workspaceId;
    final NotebookQuery.NotebookFilterState notebook;
    final String name;
    final boolean isNew;
    /**
     * Holds the dialog's waitForSub flag and passes it on as submitNotebook's waitForSub.
     */
    final boolean checkRestriction;
    final boolean business;
    final boolean linked;
    final boolean offline;

    SubmitNotebookRunnable(
            SubmitCallbacks callbacks,
            String workspaceId,
            NotebookQuery.NotebookFilterState notebook,
            String name,
            boolean isNew,
            boolean waitForSub,
            boolean is_business,
            boolean is_linked,
            boolean isOffline) {
        this.callbacks = callbacks;
        this.workspaceId = workspaceId;
        this.notebook = notebook;
        this.name = name;
        this.isNew = isNew;
        this.checkRestriction = waitForSub;
        this.business = is_business;
        this.linked = is_linked;
        this.offline = isOffline;
    }

    @Override
    public void run() {
        boolean submitted = false;
        try {
            submitted = callbacks.submitter.submitNotebook(workspaceId, notebook, name, isNew, checkRestriction,
                    business, linked, offline, callbacks.nameListener, callbacks.saver);
        } finally {
            callbacks.onFinished(isNew);
            callbacks.onBusyChanged(false);

            if (OfflineNotebooksTest.isPromptAfterCreation()) {
                NotebookSubmitter.LOG.info("submitNotebook - flagging for showing offline notebook dialog after creation", null);
                PreferenceRegistry.showOfflineNotebookUpsell.set(true);
            } else if (callbacks.submitter.account.getInfo().getServiceLevel() == ServiceLevel.BASIC && !business && submitted &&
                    !PreferenceRegistry.offlineNotebooksUpsellSeen.get() &&
                    callbacks.submitter.account.getNotebookHelper().countNotebooks() >= 3) {
                NotebookSubmitter.LOG.info("submitNotebook - flagging for showing offline notebook upsell dialog", null);
                PreferenceRegistry.offlineNotebooksUpsellActivatedFor3rdNb.set(true);
            } else if (OfflineNotebooksTest.isPromptAfterCreation()) {
                PreferenceRegistry.showOfflineNotebookUpsell.set(true);
            }

            // Sent whenever a notebook was passed in, whether or not the submit succeeded, and
            // carries its guid and the submitted name.
            if (notebook != null && callbacks.submitter.activity != null) {
                ContextExtensionsKt.sendOrderedEvernoteBroadcast(callbacks.submitter.activity,
                        new Intent("com.obnevio.action.NOTEBOOK_RENAMED").putExtra("notebook_guid", notebook.guid).putExtra("notebook_new_name", name));
            }
        }
    }
}
