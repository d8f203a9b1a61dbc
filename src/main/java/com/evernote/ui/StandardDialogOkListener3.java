/*
 * On a dialog button click, calls the host's enableSso for the given activity with true for both
 * flags, the counterpart of StandardDialogNegativeListener.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogOkListener3 implements DialogInterface.OnClickListener {

    final StandardDialogActivity hostActivity;
    final Activity activity;

    StandardDialogOkListener3(StandardDialogActivity h, Activity a) {
        hostActivity = h;
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hostActivity.enableSso(activity, true, true);
    }
}
