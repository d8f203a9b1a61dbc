/*
 * Treats cancelling the offline-notebook dialog, such as by a back press, as declining offline
 * access: the notebook is still linked, with metadata-only privilege.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

import app.sharing.model.SharePrivilege;

class OfflineDialogCancelListener implements DialogInterface.OnCancelListener {
    final LinkNotebookClickListener clickListener;

    OfflineDialogCancelListener(LinkNotebookClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        clickListener.fragment.linkSharedNotebook(clickListener.record, SharePrivilege.META);
        dialog.dismiss();
    }
}
