/*
 * Closes the standard dialog activity after recording that its intro card has been shown.
 */
package com.evernote.ui;

import android.view.View;

class StandardDialogCloseListener implements View.OnClickListener {

    final StandardDialogActivity activity;

    StandardDialogCloseListener(StandardDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StandardDialogActivity.markIntroCardShown(activity);
        activity.finish();
    }
}
