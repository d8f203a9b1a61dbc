/*
 * Receives the result of a WebView version lookup as an RxJava BiConsumer, where result holds a
 * WebViewVersion and failure a Throwable. On failure it only logs the error. On success it adds
 * the stored user agent and the Chromium version string to diagnostics metadata, sends each as a
 * tracking event, and logs the version.
 */
package com.evernote.note.composer.richtext.jsexec;

import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.DiagnosticsReporter;

import logging.Logger2;

class WebViewInfoCallback implements io.reactivex.functions.BiConsumer {
    private static final Logger2 LOG = Logger2.getLogger(CeWebView.class);
     final String userAgent;

     WebViewInfoCallback(CeWebView ceWebView, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void accept(Object result, Object failure) throws Exception {
        WebViewVersion webViewVersion = (WebViewVersion) result;
        Throwable error = (Throwable) failure;
        if (error != null) {
            LOG.error("Couldn't read webview version", error);
            return;
        }
        String version = webViewVersion.getVersion();
        DiagnosticsReporter.addMetadata("WebView UA", this.userAgent);
        DiagnosticsReporter.addMetadata("Chromium version", version);
        Tracker2.trackEvent("internal_android_ce", "userAgent", this.userAgent, 0L);
        Tracker2.trackEvent("internal_android_ce", "chromiumVersion", version, 0L);
        LOG.info("Chromium WebView v" + version, null);
    }
}
