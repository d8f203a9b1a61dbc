/*
 * Web view client that ties load events to the activity's views: a new load hides the share
 * button, and a main-frame error switches to the error view. A finished load shows the page only
 * if no error was flagged.
 */
package com.evernote.officialnotebook.ui;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.evernote.ui.WebViewCrashHandlingClient;

class PageClient extends WebViewCrashHandlingClient {

    final OfficialNotebookWebActivity activity;

    PageClient(OfficialNotebookWebActivity activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // hasError stays set until the retry button clears it, so the finish of a failed load does
        // not hide the error view.
        if (!activity.hasError){
            activity.setContentVisible(true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.setShareButtonVisible(false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request != null && request.isForMainFrame()){
            activity.hasError = true;
            activity.setContentVisible(false);
        }
    }
}
