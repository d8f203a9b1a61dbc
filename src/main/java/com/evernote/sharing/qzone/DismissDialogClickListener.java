/*
 * Click handler that closes two dialogs: first the one passed in, then the dialog held by the
 * builder's presenter, which must be a QzonePresenter or the cast fails.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final YXQzoneDialogBuilder builder;
    final Dialog dialog;

    DismissDialogClickListener(YXQzoneDialogBuilder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        ((QzonePresenter) builder.presenter).dialog.dismiss();
    }
}
