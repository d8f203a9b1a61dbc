/*
 * A dialog cancel handler that logs the cancel, removes dialog 3 through betterRemoveDialog and
 * finishes the smart notebook settings activity, so cancelling the dialog also leaves the screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SmartNotebookCancelListener implements DialogInterface.OnCancelListener {
    final SmartNotebookSettingsActivity activity;

    SmartNotebookCancelListener(SmartNotebookSettingsActivity smartNotebookSettingsActivity) {
        this.activity = smartNotebookSettingsActivity;
    }

    @Override
    public void onCancel(DialogInterface iface) {
        SmartNotebookSettingsActivity.logger.debug("finishing activity cancelled", null);
        this.activity.betterRemoveDialog(3);
        this.activity.finish();
    }
}
