/*
 * Attaches logging clients to a WebView so that page, script and network events are written to the
 * log with a tag given by the caller. enableDebugLogging first logs an error when run outside an
 * internal build, then carries on. It turns on web contents debugging for every WebView in the
 * process, then replaces the view's chrome client and web client. Most callbacks log their
 * arguments and then defer to the base behavior, so loading works as it would by default. URL
 * override decisions go to the supplied handler, and any clients the WebView already had are
 * replaced.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.ui.WebViewCrashHandlingClient;

import logging.Logger2;

/**
 * Helper class for logging WebView and Client activity.
 */
public class WebViewLogging {

    protected static final Logger2 log = Logger2.forClass(WebViewLogging.class);

    /**
     * Returning true means the app handles the URL and the WebView does not load it, as with
     * WebViewClient.shouldOverrideUrlLoading.
     */
    public interface UrlOverrideHandler {
        boolean shouldOverrideUrl(WebView view, String url);
    }

    /**
     * Add loggers to the given WebView to capture WebView events.
     *
     * @param webView The WebView to add logging to.
     * @param tag     String tag to include with all log messages from this WebView.
     *                Use this to distinguish between multiple WebViews.
     */
    public static void enableDebugLogging(@NonNull WebView webView, @NonNull String tag, @NonNull UrlOverrideHandler urlOverrideHandler) {

        // This only logs an error; the method goes on and enables logging on any build.
        if (!Global.features().isInternalBuild()) {

            log.error("enableDebugLogging - called on non-internal build!", null);

        }


        try {

            // This setting is static and applies to all WebViews in the app process, not only the
            // given one.
            WebView.setWebContentsDebuggingEnabled(true);

        } catch (Exception e) {

            log.warn(tag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ", e);

        }

        // Replaces any chrome client already set on the view.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                log.debug(tag + "/onConsoleMessage - consoleMessage = " + consoleMessage.message() + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), null);

                // Returning true marks the console message as handled, so the WebView does not
                // also print it to its own log.
                return true;

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // The base call returns false, which lets the WebView show its default dialog
                // after the log line.
                log.debug(tag + "/onJsAlert - url = " + (url != null ? url : "null") + "; message = " + (message != null ? message : "null") + "; result = " + result, null);
                return super.onJsAlert(view, url, message, result);

            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {

                log.debug(tag + "/onJsBeforeUnload - url = " + (url != null ? url : "null") + "; message = " + (message != null ? message : "null") + "; result = " + result, null);
                return super.onJsBeforeUnload(view, url, message, result);

            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {

                log.debug(tag + "/onJsConfirm - url = " + (url != null ? url : "null") + "; message = " + (message != null ? message : "null") + "; result = " + result, null);
                return super.onJsConfirm(view, url, message, result);

            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Unlike the other dialog callbacks, this one does not log the result object.
                log.debug(tag + "/onJsPrompt - url = " + (url != null ? url : "null") + "; message = " + (message != null ? message : "null") + "; defaultValue = " + (defaultValue != null ? defaultValue : "null"), null);

                return super.onJsPrompt(view, url, message, defaultValue, result);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Called repeatedly with values from 0 to 100 while a page loads, so it can log
                // many lines per page.
                log.debug(tag + "/onProgressChanged - newProgress = " + newProgress, null);

                super.onProgressChanged(view, newProgress);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                log.debug(tag + "/onReceivedTitle - title = " + title, null);

                super.onReceivedTitle(view, title);

            }

        });

        // Inside this client, log refers to the logger inherited from WebViewCrashHandlingClient.
        webView.setWebViewClient(new WebViewCrashHandlingClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                log.debug("shouldOverrideUrlLoading - url = " + url, null);

                // When a handler is present, its answer is final and the base client is not asked.
                // With no handler, the base decision applies.
                if (urlOverrideHandler != null) {

                    return urlOverrideHandler.shouldOverrideUrl(view, url);

                }

                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override

            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {

                // A null URL is left out of the log but is still passed to the base client.
                if (url != null) {

                    log.debug(tag + "/doUpdateVisitedHistory - url = " + url + "; isReload = " + isReload, null);

                }

                super.doUpdateVisitedHistory(view, url, isReload);

            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {

                // Each message is logged only when present. The base call then sends the
                // don't-resend message by default.
                if (dontResend != null) {

                    log.debug(tag + "/onFormResubmission - dontResend = " + dontResend.toString(), null);

                }
                if (resend != null) {

                    log.debug(tag + "/onFormResubmission - resend = " + resend.toString(), null);
                }

                super.onFormResubmission(view, dontResend, resend);

            }

            @Override
            public void onLoadResource(WebView view, String url) {

                // Called for every resource a page loads, such as images and scripts, so this can
                // log many lines per page.
                log.debug(tag + "/onLoadResource - url = " + url, null);

                super.onLoadResource(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                log.debug(tag + "/onPageFinished - url = " + url, null);

                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {

                if (request != null) {

                    // Only the host and port are logged; the base call then cancels the request by
                    // default.
                    log.debug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" + request.getPort(), null);

                }

                super.onReceivedClientCertRequest(view, request);

            }

            // This overload exists from API 23. Older systems call the deprecated overload, which
            // is not overridden here, so their load errors are not logged by this client.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                if (request != null) {

                    // Request headers are logged in full.
                    log.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; " + request.getRequestHeaders(), null);

                }
                if (error != null) {

                    log.debug(tag + "/onReceivedError - error = " + error.getErrorCode() + "; " + error.getDescription(), null);

                }

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

                // Host and realm are each logged only when non-null. The base call then cancels
                // the authentication by default.
                if (host != null) {
                    log.debug(tag + "/onReceivedHttpAuthRequest - host = " + host, null);
                }

                if (realm != null) {
                    log.debug(tag + "/onReceivedHttpAuthRequest - host = " + realm, null);
                }

                super.onReceivedHttpAuthRequest(view, handler, host, realm);

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {


                // Called for HTTP responses with status codes of 400 and above. The status code
                // and reason phrase are logged.
                if (request != null) {

                    log.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; " + request.getRequestHeaders(), null);

                }
                if (errorResponse != null) {

                    log.debug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; " + errorResponse.getReasonPhrase(), null);

                }

                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {

                // Each of the three values is logged on its own line when present, before the base
                // behavior runs.
                if (realm != null) {

                    log.debug(tag + "/onReceivedLoginRequest - realm = " + realm, null);

                }
                if (account != null) {

                    log.debug(tag + "/onReceivedLoginRequest - account = " + account, null);
                }

                if (args != null) {

                    log.debug(tag + "/onReceivedLoginRequest - args = " + args, null);

                }

                super.onReceivedLoginRequest(view, realm, account, args);

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                if (error != null) {

                    log.debug(tag + "/onReceivedSslError - error = " + error.toString(), null);

                }

                // The base call cancels the load on SSL errors, so pages with certificate errors
                // stay blocked; the logging does not change that.
                super.onReceivedSslError(view, handler, error);

            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {

                // Logged on every zoom change.
                log.debug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale, null);

                super.onScaleChanged(view, oldScale, newScale);

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                log.debug(tag + "/shouldInterceptRequest - url = " + url, null);

                // The base result is null, so the WebView loads the URL itself.
                return super.shouldInterceptRequest(view, url);

            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {

                if (event != null) {

                    log.debug(tag + "/shouldOverrideKeyEvent - event = " + event.toString(), null);

                }

                // The base returns false, so the key event still reaches the WebView.
                return super.shouldOverrideKeyEvent(view, event);

            }

        });

    }

}
