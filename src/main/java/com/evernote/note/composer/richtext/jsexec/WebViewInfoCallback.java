package com.evernote.note.composer.richtext.jsexec;

import com.evernote.android.ce.webview.WebViewVersion;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.DiagnosticsReporter;

import logging.Logger2;

class WebViewInfoCallback implements io.reactivex.functions.BiConsumer {
    private static final Logger2 LOG = Logger2.getLogger(CeWebView.class);
     final String userAgent;

     WebViewInfoCallback(CeWebView ceWebView, String str) {
        this.userAgent = str;
    }

    @Override
    public void accept(Object obj, Object obj2) throws Exception {
        WebViewVersion webViewVersion = (WebViewVersion) obj;
        Throwable th = (Throwable) obj2;
        if (th != null) {
            LOG.error("Couldn't read webview version", th);
            return;
        }
        String version = webViewVersion.getVersion();
        DiagnosticsReporter.addMetadata("WebView UA", this.userAgent);
        DiagnosticsReporter.addMetadata("Chromium version", version);
        // The user agent and the version go both to diagnostics metadata and to tracking.
        Tracker2.trackEvent("internal_android_ce", "userAgent", this.userAgent, 0L);
        Tracker2.trackEvent("internal_android_ce", "chromiumVersion", version, 0L);
        LOG.info("Chromium WebView v" + version, null);
    }
}
