/*
 * Works like the close button, but first resets the reintroduce-cards duration preference before
 * recording the intro card as shown and finishing.
 */
package com.evernote.ui;

import android.view.View;

class StandardDialogOkListener implements View.OnClickListener {

    final StandardDialogActivity activity;

    StandardDialogOkListener(StandardDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        com.evernote.PreferenceRegistry.reintroduceCardsDuration.reset();
        StandardDialogActivity.markIntroCardShown(activity);
        activity.finish();
    }
}
