/*
 * On a dialog button click, calls the host's enableSso for the given activity with false as its
 * second argument; StandardDialogOkListener3 passes true.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogNegativeListener implements
        DialogInterface.OnClickListener {

    final StandardDialogActivity hostActivity;
    final Activity activity;

    StandardDialogNegativeListener(StandardDialogActivity h, Activity a) {
        hostActivity = h;
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        hostActivity.enableSso(activity, false, true);
    }
}
