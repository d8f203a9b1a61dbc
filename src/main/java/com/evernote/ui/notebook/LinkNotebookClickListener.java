/*
 * Handles the user's confirmation to add a shared notebook. It records the event and clears the
 * pending link action. It then either links the notebook at once with metadata-only privilege or,
 * when the offline-notebook feature is available for the account, shows a dialog whose done and
 * cancel listeners do the linking instead. Both paths then remove dialog 90 and drop the
 * fragment's pending intent.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.evernote.client.SharedNotebookRecord;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import app.sharing.model.SharePrivilege;

class LinkNotebookClickListener implements View.OnClickListener {
    final NotebookFragment fragment;
    final SharedNotebookRecord record;

    LinkNotebookClickListener(NotebookFragment fragment, SharedNotebookRecord record) {
        this.fragment = fragment;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("shared_notebook", "recipient", " add_to list", 0L);
        fragment.clearPendingAction("ACTION_LINK_NOTEBOOK");
        // When this check passes, linking is deferred: nothing is linked here, only in the
        // dialog's done or cancel listener.
        if (Global2.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OFFLINE_NOTEBOOK, fragment.getAccount())) {
            Tracker2.trackPageView("/setOfflineSharedNotebook");
            final View layout = fragment.mActivity.getLayoutInflater().inflate(R.layout.offline_notebook_dialog, null);
            final Dialog dialog = new Dialog(fragment.mActivity);
            dialog.requestWindowFeature(1);
            dialog.setContentView(layout);
            final CheckBox checkBox = layout.findViewById(R.id.checkbox);
            final Button button_done = layout.findViewById(R.id.done);
            button_done.setOnClickListener(new OfflineDialogDoneListener(this, checkBox, dialog));
            dialog.setOnCancelListener(new OfflineDialogCancelListener(this));
            dialog.show();
        } else {
            fragment.linkSharedNotebook(record, SharePrivilege.META);
        }
        // Runs on both branches, even while the offline dialog is still open, because dialog.show
        // returns without waiting for the user.
        fragment.removeDialog(90);
        fragment.pendingIntent = null;
    }
}
