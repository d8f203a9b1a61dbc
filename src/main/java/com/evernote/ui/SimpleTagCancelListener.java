/*
 * A dialog cancel handler that logs the cancel, removes dialog 1 and finishes the tag selection
 * activity, so cancelling the dialog also leaves the screen.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class SimpleTagCancelListener implements DialogInterface.OnCancelListener {
    final SimpleTagSelectionActivity activity;

    SimpleTagCancelListener(SimpleTagSelectionActivity simpleTagSelectionActivity) {
        this.activity = simpleTagSelectionActivity;
    }

    @Override
    public void onCancel(DialogInterface di) {
        SimpleTagSelectionActivity.logger.debug("finishing activity cancelled", null);
        this.activity.removeDialog(1);
        this.activity.finish();
    }
}
