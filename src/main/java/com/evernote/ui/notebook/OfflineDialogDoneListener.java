/*
 * Links the notebook when the offline dialog's done button is pressed, using the checkbox to
 * choose the privilege. Checked gives ALL and a set_offline event; unchecked gives META and an
 * ignore_offline event, the same privilege used when the dialog is cancelled.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.evernote.client.tracker.Tracker2;

import app.sharing.model.SharePrivilege;

class OfflineDialogDoneListener implements View.OnClickListener {
    final LinkNotebookClickListener clickListener;
    final CheckBox checkBox;
    final Dialog dialog;

    OfflineDialogDoneListener(LinkNotebookClickListener clickListener, CheckBox checkBox, Dialog dialog) {
        this.clickListener = clickListener;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharePrivilege privilege;
        if (checkBox.isChecked()) {
            privilege = SharePrivilege.ALL;
            Tracker2.trackEvent("shared_notebook", "recipient", "set_offline", 0L);
        } else {
            privilege = SharePrivilege.META;
            Tracker2.trackEvent("shared_notebook", "recipient", "ignore_offline", 0L);
        }
        clickListener.fragment.linkSharedNotebook(clickListener.record, privilege);
        // Dismisses rather than cancels, so OfflineDialogCancelListener does not run and the
        // notebook is not linked a second time.
        dialog.dismiss();
    }
}
