/*
 * Runs on a background thread after OK: it lets the listener veto a new notebook, tracks creation,
 * checks the name against existing notebooks and passes everything to onSubmitted. A veto or an
 * exception is reported on the UI thread.
 */
package com.evernote.ui;

class SubmitNotebookTask implements Runnable {

    final PositiveClickListener clickListener;
    final boolean isBusiness;
    final String name;
    final boolean showBusinessTab;

    SubmitNotebookTask(PositiveClickListener listener, boolean isBusiness, String name, boolean showBusinessTab) {
        clickListener = listener;
        this.isBusiness = isBusiness;
        this.name = name;
        this.showBusinessTab = showBusinessTab;
    }

    public void run() {
        try {
            // A detached fragment ends the task without any listener callback.
            if (clickListener.dialog.fragment != null && !clickListener.dialog.fragment.isAttachedToActivity()) {
                return;
            }

            final boolean creatingNew = clickListener.dialog.isNew;
            NotebookNameDialog.NotebookDialogListener listener = clickListener.listener;

            // The listener may stop the submission of a new notebook
            if (creatingNew && listener.confirmNotebook(!isBusiness, isBusiness)) {
                clickListener.dialog.activity.runOnUiThread(new NotifySuccessRunnable(this));
                return;
            }

            if (creatingNew) {
                com.evernote.client.tracker.Tracker2.trackEvent("notebook", "new_notebook",
                        isBusiness ? "business" : "personal", 0L);
            }

            // Checked again here, independent of live validation, and passed on rather than
            // blocking submission.
            boolean nameExists = clickListener.dialog.account.notebooks()
                    .notebookNameExists(name, true, isBusiness);

            // Failures inside onSubmitted are only logged, not reported as a failure.
            try {
                clickListener.listener.onSubmitted(clickListener.dialog.notebook, clickListener.dialog.workspaceId, name, creatingNew, nameExists, isBusiness, showBusinessTab, clickListener.dialog.offlineChecked);
            } catch (Exception e) {
                NotebookNameDialog.LOG.error("submitNotebook::failed", e);
            }

        } catch (Exception e) {
            // Any other exception, such as one from the name lookup, sends onFinished and
            // onBusyChanged(false) on the UI thread.
            NotebookNameDialog.LOG.error("notebookNameExists()::failed", e);
            clickListener.dialog.activity.runOnUiThread(new NotifyFailureRunnable(this));
        }
    }
}
