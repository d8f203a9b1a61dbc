/*
 * Dialog button handler that finishes the activity passed as the second constructor argument,
 * whichever button was pressed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

class StandardDialogFinishListener implements DialogInterface.OnClickListener {
    final Activity activity;

    StandardDialogFinishListener(StandardDialogActivity standardDialogActivity, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.finish();
    }
}
