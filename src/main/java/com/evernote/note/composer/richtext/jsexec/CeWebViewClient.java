/*
 * Serves as the WebViewClient for the rich-text editor WebView. It answers two custom URL forms
 * from the app's content resolver and hands render failures on to the RichTextComposerCe it was
 * built with. Both shouldInterceptRequest overloads go through resolveResource, which returns null
 * for any other URL so the WebView fetches it itself. The composer supplies the note GUID for one
 * URL form and is told through handleRenderError2 when the renderer crashes or is gone. The String
 * overload of shouldOverrideUrlLoading lets only file-scheme URLs load.
 */
package com.evernote.note.composer.richtext.jsexec;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.WebViewCrashHandlingClient;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;

import java.io.InputStream;
import java.util.Collections;

import logging.Logger2;

public class CeWebViewClient extends WebViewCrashHandlingClient {
    protected static final Logger2 LOG = Logger2.forClass(CeWebViewClient.class);
    /**
     * Set once in the constructor and never replaced; it is read for the note GUID when resolving
     * resourceid URLs and is called after a render failure.
     */
    @NonNull
    private RichTextComposerCe composer;

    public CeWebViewClient(@NonNull RichTextComposerCe richTextComposerCe) {
        Collections.singletonMap("Access-Control-Allow-Origin", "*");
        this.composer = richTextComposerCe;
    }

    private WebResourceResponse resolveResource(Uri uri, int i) {
        if (uri == null || !uri.toString().startsWith("http://androidres")) {
            if (uri == null || !uri.toString().startsWith("resourceid://")) {
                if (Global.features().isDebugLoggingEnabled()) {
                    LOG.debug("getWebResourceResponse(): " + uri, null);
                }
                return null;
            }
            try {
                LOG.debug("###### getWebResourceResponse  url = " + uri.getPath() + ",,,,,,,," + uri.toString(), null);
                // The path is split on "/" and its first two elements are taken as the resource
                // GUID and the hash. A path with fewer elements throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a null
                // response.
                String[] parts = uri.getPath().replace("resourceid://", "").split("/");
                String resGuid = parts[0];
                String hash = parts[1];
                String noteGuid = this.composer.getNoteGuid();
                // The provider URI is scoped to the user id of the current account, so the same
                // URL can resolve differently per signed-in account.
                int currentAccountId = Global.accountManager().getAccount().getUserId();
                LOG.debug("###### getWebResourceResponse  resourceId noteGuid = " + noteGuid + ",,,,resGuid = " + resGuid + ",,,,hash = " + hash, null);
                Uri resourceUri = ProviderUris.buildUserUriBuilder(currentAccountId).appendPath("notes").appendPath(noteGuid).appendPath("hash").appendPath(hash).appendPath("resources").appendPath(noteGuid).build();
                // If the provider has no such entry, openInputStream throws and the catch returns
                // null. The MIME type comes from the same provider. The stream is handed to the
                // WebView inside the response and is not closed here.
                InputStream stream = Evernote.getAppContext().getContentResolver().openInputStream(resourceUri);
                return new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(resourceUri), "UTF-8", stream);
            } catch (Exception e) {
                // Any failure on this path is logged at info level, and the request falls back to
                // normal loading.
                LOG.info("###### getWebResourceResponse error = " + e.getMessage(), null);
                return null;
            }
        } else {
            try {
                // Swapping the prefix for "content:" gives a content-style URI before its path is
                // split on "/". A path starting with "/" keeps an empty first element, so exactly
                // seven elements means six segments: "/s1/s2/s3/s4/s5/s6" gives ["", s1, s2, s3,
                // s4, s5, s6].
                String[] pathParts = Uri.parse(uri.toString().replace("http://androidrescontent", "content:")).getPath().split("/");
                if (pathParts == null || pathParts.length != 7) {
                    return null;
                }
                // Element 2 must parse as an int; otherwise NumberFormatException is caught below
                // and null is returned. Element 3 becomes a boolean by comparison with a fixed
                // string, and elements 4 and 6 are passed on.
                Uri buildNoteResourceUri = ProviderUris.ResourceUriFactory.buildNoteResourceUri(Integer.parseInt(pathParts[2]), TextHighlightUtil.contentEquals(pathParts[3], "daldaro"), pathParts[4], pathParts[6]);
                return new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(buildNoteResourceUri), "UTF-8", Evernote.getAppContext().getContentResolver().openInputStream(buildNoteResourceUri));
            } catch (Exception e) {
                LOG.error("Can't load resource for uri: " + uri.toString(), e);
                return null;
            }
        }
    }

    /**
     * Runs the base handling first and then lets the composer react. This and handleRenderGone
     * both end in the same composer method and both return true.
     */
    @Override
    protected boolean handleRenderCrash() {
        super.handleRenderCrash();
        this.composer.handleRenderError2();
        return true;
    }

    @Override
    protected boolean handleRenderGone() {
        super.handleRenderGone();
        this.composer.handleRenderError2();
        return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        LOG.debug("Page did finish loading", null);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        LOG.error(String.format("Error occurred: %s", description), null);
    }

    /**
     * Assumes this client is installed only on a CeWebView; any other WebView type throws
     * ClassCastException here. The old and new scales are both forwarded, and the base method is
     * not called.
     */
    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        ((CeWebView) webView).setCurrentScale(oldScale, newScale);
    }

    /**
     * Newer request-object callback. Its URL goes through the same resolveResource path as the
     * String overload, so both callback versions resolve URLs identically.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return resolveResource(webResourceRequest.getUrl(), 2);
    }

    /**
     * Only logs and defers to the base class; unlike the String overload below, it applies no
     * scheme check.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        LOG.debug(String.format("shouldOverrideUrlLoading %s", webResourceRequest), null);
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return resolveResource(Uri.parse(url), 2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LOG.debug(String.format("shouldOverrideUrlLoading %s", url), null);
        try {
            if (Uri.parse(url).getScheme().startsWith("file")) {
                return false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }
}
