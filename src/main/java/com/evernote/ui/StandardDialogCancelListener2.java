/*
 * Closes the standard dialog activity whenever its dialog is cancelled, for example with the back
 * button.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class StandardDialogCancelListener2 implements DialogInterface.OnCancelListener {
    final StandardDialogActivity activity;

    StandardDialogCancelListener2(StandardDialogActivity standardDialogActivity) {
        this.activity = standardDialogActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
