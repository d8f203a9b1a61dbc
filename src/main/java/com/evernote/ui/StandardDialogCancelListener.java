/*
 * When the dialog is cancelled, calls the host's enableSso with the held activity and both flags
 * set to false.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogCancelListener implements DialogInterface.OnCancelListener {

    final StandardDialogActivity host;
    final Activity activity;

    StandardDialogCancelListener(StandardDialogActivity host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.enableSso(activity, false, false);
    }
}
