/*
 * Dialog button handler that calls AppStoreUtils.updateCurrentApp with the given activity and then
 * finishes that activity, whichever button was pressed.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.evernote.common.util.AppStoreUtils;

class StandardDialogOkListener2 implements DialogInterface.OnClickListener {
    final Activity activity;

    StandardDialogOkListener2(StandardDialogActivity standardDialogActivity, Activity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // This call runs before finish, while the activity it receives is still running.
        AppStoreUtils.updateCurrentApp(this.activity);
        this.activity.finish();
    }
}
