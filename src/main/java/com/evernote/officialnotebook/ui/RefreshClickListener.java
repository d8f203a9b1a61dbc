/*
 * Retry button handler: it clears the error flag before reloading the starting URL, so the next
 * finished load shows the page again.
 */
package com.evernote.officialnotebook.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final OfficialNotebookWebActivity activity;
    RefreshClickListener(OfficialNotebookWebActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.webView != null){
            activity.hasError = false;
            activity.webView.loadUrl(activity.url);
        }
    }
}
