/*
 * WebView client that reports when the WebView's render process ends and tells a crash apart from
 * the system reclaiming memory. In each case it logs and reports an error that includes the
 * WebView version and the concrete class name.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.Evernote;
import com.evernote.util.ErrorReporter;

import logging.Logger2;

public class WebViewCrashHandlingClient extends WebViewClient {

    protected static final Logger2 LOG = Logger2.forClass(WebViewCrashHandlingClient.class);

    /**
     * Returning false tells the WebView the crash was not handled, so Android then kills the app
     * process.
     */
    protected boolean handleRenderCrash() {
        LOG.error("The WebView rendering process crashed!. " + getClass().getName(), null);
        ErrorReporter.report(new Exception("WebView " + ErrorReporter.getWebViewVersion(Evernote.getAppContext()) + " Render CRASHED: " + getClass().getName()));
        return false;
    }

    protected boolean handleRenderGone() {
        LOG.error("System killed the WebView rendering process to reclaim memory. " + getClass().getName(), null);
        ErrorReporter.report(new Exception("WebView " + ErrorReporter.getWebViewVersion(Evernote.getAppContext()) + " Render GONE: " + getClass().getName()));
        // Returning true tells Android the app handled the loss, so the app keeps running, but
        // this WebView must not be used again.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        if (!detail.didCrash()) {
            return handleRenderGone();
        }
        return handleRenderCrash();
    }
}
