/*
 * Close-button handler: it records a tracking event, then steps the web view back a page if it can
 * and otherwise finishes the activity.
 */
package com.evernote.officialnotebook.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class CloseClickListener implements View.OnClickListener {
    final OfficialNotebookWebActivity activity;
    CloseClickListener(OfficialNotebookWebActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("official_notebook", "close_official_notebook", "", null);
        OfficialNotebookWebActivity.goBackOrFinish(activity);
    }
}
