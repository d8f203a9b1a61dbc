/*
 * Share button handler: it records a tracking event, then asks the page for its share data by
 * running getShareInfo and passing the result to the bridge's setShareInfo.
 */
package com.evernote.officialnotebook.ui;

import android.view.View;

import com.evernote.client.tracker.Tracker2;

class ShareClickListener implements View.OnClickListener {
    final OfficialNotebookWebActivity activity;
    ShareClickListener(OfficialNotebookWebActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("discover", "click_share", "", null);
        if (activity.webView != null){
            // Posted so the load runs on the web view's thread.
            activity.webView.post(new Runnable() {
                @Override
                public void run() {
                    String js = "javascript:officialNotebook.setShareInfo(getShareInfo())";
                    activity.webView.loadUrl(js);
                }
            });
        }
    }
}
