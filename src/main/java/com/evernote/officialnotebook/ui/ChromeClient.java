/*
 * Web chrome client that refreshes the activity's title bar each time the page reports a new
 * title, after the default handling runs.
 */
package com.evernote.officialnotebook.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ChromeClient extends WebChromeClient {
    final OfficialNotebookWebActivity activity;
    ChromeClient(OfficialNotebookWebActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.updateTitle();
    }

}
