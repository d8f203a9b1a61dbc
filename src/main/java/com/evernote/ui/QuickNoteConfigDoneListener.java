/*
 * Done button of the quick note configuration screen: it saves the configuration first and then
 * finishes the activity.
 */
package com.evernote.ui;

import android.view.View;

/**
 * Saves the configuration and closes the activity.
 */
class QuickNoteConfigDoneListener implements View.OnClickListener {

    final QuickNoteConfigActivity activity;

    QuickNoteConfigDoneListener(QuickNoteConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveConfig();

        activity.finish();
    }
}
