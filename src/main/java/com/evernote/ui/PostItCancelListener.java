/*
 * Cancelling the settings dialog logs it, removes managed dialog 3 and closes the post-it settings
 * activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class PostItCancelListener implements DialogInterface.OnCancelListener {
    final PostItSettingsActivity activity;

    PostItCancelListener(PostItSettingsActivity postItSettingsActivity) {
        this.activity = postItSettingsActivity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        PostItSettingsActivity.log.info("finishing activity cancelled", null);
        this.activity.removeDialog(3);
        // Any cancel ends the whole activity, not just the dialog.
        this.activity.finish();
    }
}
