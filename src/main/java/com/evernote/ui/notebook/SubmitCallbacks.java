/*
 * Connects the notebook name dialog to NotebookSubmitter. Limit checks go to canSubmit, busy state
 * goes to the fragment's progress indicator, and submits are posted as SubmitNotebookRunnable to
 * the submitter's main-thread handler.
 */
package com.evernote.ui.notebook;

import com.evernote.ui.NotebookNameDialog;

class SubmitCallbacks implements NotebookNameDialog.NotebookDialogListener {

    final NotebookSubmitter submitter;
    final boolean isNew;
    final NotebookSubmitter.NameListener nameListener;
    final NotebookSubmitter.NotebookSaver saver;

    SubmitCallbacks(
            NotebookSubmitter submitter,
            boolean isNew,
            NotebookSubmitter.NameListener nameListener,
            NotebookSubmitter.NotebookSaver saver) {
        this.submitter = submitter;
        this.isNew = isNew;
        this.nameListener = nameListener;
        this.saver = saver;
    }

    @Override
    public boolean confirmNotebook(boolean checkNotebookCount, boolean checkStackCount) {
        return submitter.canSubmit(checkNotebookCount, checkStackCount);
    }

    /**
     * Skipped once the fragment has detached, so no progress change is made on a screen that is
     * gone.
     */
    @Override
    public void onBusyChanged(boolean busy) {
        if (submitter.fragment.isAttachedToActivity()) {
            submitter.fragment.setForceProgress(busy);
        }
    }

    /**
     * The removed argument is ignored. The dialog id follows the isNew given at construction: 81
     * for create and 78 for rename.
     */
    @Override
    public void onFinished(boolean removed) {
        if (isNew) {
            submitter.fragment.betterRemoveDialog(81);
        } else {
            submitter.fragment.betterRemoveDialog(78);
        }
    }

    /**
     * Posting defers the save until this dialog callback has returned. The isNew passed here, not
     * the field, goes to submitNotebook.
     */
    @Override
    public void onSubmitted(
            NotebookQuery.NotebookFilterState notebook,
            String workspaceId,
            String name,
            boolean isNew,
            boolean waitForSub,
            boolean business,
            boolean linked,
            boolean isOffline) {
        submitter.handler.post(new SubmitNotebookRunnable(this, workspaceId, notebook,
                name, isNew, waitForSub, business, linked, isOffline));
    }
}
