/*
 * Shows a promotional web page in a full-screen WebView and turns the pages it reaches into an
 * activation result for the calling activity. onCreate either restores saved WebView state or
 * clears all cookies and loads the "URL" intent extra. The anonymous client then inspects every
 * navigation. Pages whose last path segment contains Success/Congrats or Ineligible end the
 * activity with RESULT_OK and a "URL_RESPONSE" extra from ActivationResult.fromCode, and for
 * ineligible pages the "error" query parameter picks the code. A Landing page on the account's
 * service host is first routed through setAuthToken, dialog 828 is the loading spinner, and Back
 * asks for confirmation through dialog 1.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.WebViewCrashHandlingClient;
import com.obnevio.oldEverTask.R;

import enums.ActivationResult;
import logging.Logger2;

public class PromoWebActivity extends EvernoteActivity
{
    protected static final Logger2 LOGGER = Logger2.getLogger(PromoWebActivity.class);

    /**
     * Set to this in onCreate and used by the client callbacks to show or remove dialogs, set the
     * result and finish; onPageStarted returns early while it is still null.
     */
    protected Activity activity3;

    protected WebView webView;

    /**
     * Dialog id 828 used throughout the client is the ProgressDialog built in onCreateDialog, so
     * every result path removes it before finishing.
     */
    WebViewCrashHandlingClient webClient = new WebViewCrashHandlingClient()
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // removeDialog both hides the spinner and drops the cached dialog, so the next
            // showDialog(828) builds a fresh one.
            activity3.removeDialog(828);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (activity3 == null || activity3.isFinishing()) {
                return;
            }
            activity3.showDialog(828);

            Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();
            String error = uri.getQueryParameter("error");

            if (lastPathSegment == null) {
                lastPathSegment = "";
            }

            Intent data = new Intent();
            // Loads started with webView.loadUrl never pass through shouldOverrideUrlLoading, so a
            // result page reached that way is caught here with the same matching.
            if (lastPathSegment.contains("Success.action") || lastPathSegment.contains("Congrats.action")) {
                LOGGER.info("shouldOverrideUrlLoading() :: success", null);
                data.putExtra("URL_RESPONSE", ActivationResult.fromCode(1));
                activity3.removeDialog(828);
                activity3.setResult(RESULT_OK, data);
                activity3.finish();
            }
            else if (lastPathSegment.contains("Ineligible.action")) {
                LOGGER.info("shouldOverrideUrlLoading() :: Failure, error: " + (error == null ? "unknown" : error), null);
                // Example: ".../Ineligible.action?error=badhash" gives fromCode(2), and a missing
                // error gives fromCode(3); an error value not listed leaves the intent without a
                // "URL_RESPONSE" extra.
                if (error == null) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(3));
                }
                else if (error.equals("badurl")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(2));
                }
                else if (error.equals("otherused")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(4));
                }
                else if (error.equals("alreadyhas")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(4));
                }
                else if (error.equals("badhash")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(2));
                }
                else if (error.equals("groupleader")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(5));
                }
                activity3.removeDialog(828);
                activity3.setResult(RESULT_OK, data);
                activity3.finish();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Any load failure ends the flow with code 3, the same code used for a missing error
            // parameter and for confirming exit in dialog 1.
            LOGGER.info("onReceivedError() :: Failure", null);
            activity3.removeDialog(828);
            Intent data = new Intent();
            data.putExtra("URL_RESPONSE", ActivationResult.fromCode(3));
            setResult(RESULT_OK, data);
            PromoWebActivity.this.finish();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();
            String error = uri.getQueryParameter("error");

            if (lastPathSegment == null) {
                lastPathSegment = "";
            }

            Intent data = new Intent();
            // Only Landing pages on the account's own service host receive the auth token; the
            // appredirect=true flag added to the callback stops the loop when setAuthToken
            // redirects back to the same page.
            if (lastPathSegment.contains("Landing.action") && !url.contains("appredirect=true") && isOnServiceHost(uri)) {
                try {
                    String authToken = EvernoteService.getSession2(PromoWebActivity.this, getAccount().getInfo())
                            .getAuthenticationToken();
                    String query = uri.getQuery();
                    // Example: path "/promo/Landing.action" with query "id=7" gives
                    // "/promo/Landing.action?id=7&app=android&appredirect=true", and with no query
                    // "/promo/Landing.action?app=android&appredirect=true"; the token and callback
                    // are then URL-encoded into the setAuthToken request.
                    String callback = uri.getPath() + "?" + (query == null ? "" : query + "&") + "app=android&appredirect=true";
                    String darklandUrl = getAccount().getInfo().getServiceUrl()
                            + "/setAuthToken?auth=" + Uri.encode(authToken) + "&redirect=" + Uri.encode(callback);
                    webView.loadUrl(darklandUrl);
                    return true;
                }
                catch (Exception e) {
                    // Failing to obtain a session, for example with no usable account, ends the
                    // flow with code 3.
                    LOGGER.error("shouldOverrideUrlLoading() :: Cannot get auth session, e: ", e);
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(3));
                    activity3.setResult(RESULT_OK, data);
                    activity3.removeDialog(828);
                    activity3.finish();
                }
            }
            else if (lastPathSegment.contains("Success.action") || lastPathSegment.contains("Congrats.action")) {
                LOGGER.info("shouldOverrideUrlLoading() :: success", null);
                data.putExtra("URL_RESPONSE", ActivationResult.fromCode(1));
                activity3.removeDialog(828);
                activity3.setResult(RESULT_OK, data);
                activity3.finish();
                return true;
            }
            else if (lastPathSegment.contains("Ineligible.action")) {
                LOGGER.info("shouldOverrideUrlLoading() :: Failure, error: " + (error == null ? "unknown" : error), null);
                if (error == null) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(3));
                }
                else if (error.equals("badurl")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(2));
                }
                else if (error.equals("otherused")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(4));
                }
                else if (error.equals("alreadyhas")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(4));
                }
                else if (error.equals("badhash")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(2));
                }
                else if (error.equals("groupleader")) {
                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(5));
                }
                activity3.removeDialog(828);
                activity3.setResult(RESULT_OK, data);
                activity3.finish();
                return true;
            }
            // Every other URL loads inside this WebView, and returning true marks it handled, so
            // links never leave the activity.
            webView.loadUrl(url);
            return true;
        }

        // Compares hosts case-insensitively against the account's service URL; any exception, or a
        // service URL without a host, counts as not on the host.
        private boolean isOnServiceHost(Uri uri)
        {
            try {
                String serviceHost = Uri.parse(getAccount().getInfo().getServiceUrl()).getHost();
                return serviceHost != null && serviceHost.equalsIgnoreCase(uri.getHost());
            }
            catch (Exception e) {
                return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        activity3 = this;

        // The WebView is created in code and becomes the whole content view at the end of
        // onCreate.
        webView = new WebView(activity3);

        WebSettings ws = webView.getSettings();
        // Skipping the cache means each promo page and redirect is fetched fresh from the server.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setJavaScriptEnabled(true);

        webView.setWebViewClient(webClient);

        // On recreation the page and history come from the state saved in onSaveInstanceState, so
        // cookies are kept and the intent URL is not reloaded.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        else {
            // A fresh start removes every cookie, so no earlier web login carries over; the
            // session is supplied later through setAuthToken.
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();

            if (!getIntent().hasExtra("URL")) {
                activity3.finish();
            }

            String url = getIntent().getStringExtra("URL");

            webView.loadUrl(url);
        }

        setContentView(webView);

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
        case 1:
            // Exit confirmation: Yes finishes with code 3 like any other abandoned attempt, and No
            // only cancels the dialog and stays on the page.
            return new AlertDialog.Builder(activity3)
                    .setTitle(R.string.exit_promo_url_title)
                    .setMessage(R.string.exit_promo_url)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent data = new Intent();
                                    data.putExtra("URL_RESPONSE", ActivationResult.fromCode(3));
                                    activity3.setResult(RESULT_OK, data);
                                    activity3.finish();
                                }
                            }
                    )
                    .setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            }
                    )
                    .create();

        case 828:
            ProgressDialog progress = new ProgressDialog(activity3);
            progress.setMessage(getString(R.string.loading));
            return progress;
        }
        // Ids other than 1 and 828 fall back to the default handling.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
        // Back is consumed to ask for confirmation instead of leaving straight away or stepping
        // back in the WebView history.
        case KeyEvent.KEYCODE_BACK:
            showDialog(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Saves WebView history so onCreate can restore it after the activity is recreated.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

}
