/*
 * Drives the WeChat QR code page in the activity's web view and turns its outcome into an activity
 * result. A per-load loadFailed flag is cleared when a page starts, set by main-frame network or
 * HTTP errors, and checked when the page finishes. A failed load shows the fail layout; a good one
 * starts polling the QR code status through the activity's wechatHelper. Polling ends the activity
 * with result 4001 and the auth token, or with 4002 on cancel.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WechatWebViewClient extends WebViewClient {

    final WechatQrcodeActivity activity;

    /**
     * Describes only the current load, since onPageStarted resets it.
     */
    private boolean loadFailed;

    WechatWebViewClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (loadFailed) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
            return;
        }

        // Each error-free finish calls pollQrcodeStatus again, for example after a reload.
        activity.wechatHelper.pollQrcodeStatus(new WechatQrcodeActivity.WechatLoginCallback() {
            @Override
            public void onResult(String authToken) {
                Intent data = new Intent();
                data.putExtra("AUTHTOKEN", authToken);
                // Result 4001 carries the token under the AUTHTOKEN extra for the caller to read
                // in its activity-result handling.
                activity.setResult(4001, data);
                activity.finish();
            }

            @Override
            public void onCancel() {
                // Cancel returns 4002 with no data.
                activity.setResult(4002);
                activity.finish();
            }
        });
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Hides the fail layout at each new load, including a reload after a failure.
        loadFailed = false;
        WechatQrcodeActivity.setFailLayoutVisible(activity, false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors for sub-resources such as images or scripts are ignored, so one broken asset does
        // not fail the page.
        if (!request.isForMainFrame()) {
            return;
        }
        loadFailed = true;
        // Unlike the HTTP error path, a network error shows the fail layout at once when it
        // exists; onPageFinished shows it again.
        if (activity.qrcodeFailLayout != null) {
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Main-frame HTTP errors only set the flag, and the failure layout appears once the page finishes.
        if (request.isForMainFrame()) {
            loadFailed = true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link is loaded in this same web view instead of being handed to another app.
        view.loadUrl(url);
        return true;
    }
}
