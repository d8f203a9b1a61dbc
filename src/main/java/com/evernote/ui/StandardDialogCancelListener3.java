/*
 * Finishes the given activity when the dialog is cancelled, for example by the back key or a touch
 * outside it.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener3 implements DialogInterface.OnCancelListener {

    final Activity activity;

    StandardDialogCancelListener3(StandardDialogActivity d, Activity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
