/*
 * Builds intents for the web screen and shows the page they name. Each factory puts the address in
 * the intent data and sets two flags, cookie and title, and the promo and upgrade factories add
 * one extra each. onCreate loads the address in a WebView with JavaScript on, first setting the
 * account's auth cookie when asked, and registers a bridge that lets page scripts read the
 * signed-in user. When loading finishes the progress bar hides and the page title may become the
 * screen title; back steps through the page history before leaving.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

/**
 * Shows one web page in the app: help and legal pages, promotions, upgrade and activation pages. The page is the
 * intent's data; extras say whether the account's auth cookie goes with it.
 */
public class WebActivity extends BetterFragmentActivity {

    public static final Logger2 LOG = Logger2.forClass(WebActivity.class);

    /**
     * Read in onCreate with default false, so an intent without it sends no cookie.
     */
    static final String EXTRA_ADD_COOKIE = "EXTRA_ADD_COOKIE";
    /**
     * Read in onPageFinished with default true, so an intent without it still takes the page
     * title.
     */
    static final String EXTRA_SHOW_TITLE = "EXTRA_SHOW_TITLE";
    static final String EXTRA_PROMO_LABEL = "EXTRA_PROMO_LABEL";
    static final String EXTRA_IS_UPGRADE = "EXTRA_IS_UPGRADE";

    /**
     * Posts go to the main thread; onDestroy clears everything still queued here.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a page callback arriving after onDestroy sees the flag and leaves the views
     * alone.
     */
    volatile boolean destroyed;
    /** The page that a clip saves into a notebook. */
    String clipUrl;
    protected WebView webView;
    protected ProgressBar progressBar;

    /**
     * Sends no cookie but shows the page title.
     */
    public static Intent createIntent(Context context, Uri uri) {
        return createWebIntent(context, uri, false, true);
    }

    public static Intent createUrlIntent(Context context, Uri uri) {
        return createIntent(context, uri);
    }

    /**
     * Sends no cookie and keeps the screen's own title.
     */
    public static Intent createPlainIntent(Context context, Uri uri) {
        return createWebIntent(context, uri, false, false);
    }

    public static Intent createIntentWithCookie(Context context, Uri uri, boolean addCookie, boolean showTitle) {
        return createWebIntent(context, uri, addCookie, showTitle);
    }

    public static Intent createWebIntent(Context context, Uri uri, boolean addCookie, boolean showTitle) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_ADD_COOKIE, addCookie);
        intent.putExtra(EXTRA_SHOW_TITLE, showTitle);
        return intent;
    }

    public static Intent createPromoIntent(Context context, Uri uri, String eventLabel) {
        // Promotions get both the cookie and the title.
        Intent intent = createWebIntent(context, uri, true, true);
        intent.putExtra(EXTRA_PROMO_LABEL, eventLabel);
        return intent;
    }

    public static Intent createActivateIntent(Context context, Uri uri) {
        return createWebIntent(context, uri, true, true);
    }

    public static Intent createUpgradeIntent(Account account, Context context, String offerCode) {
        return createUpgradeIntentWithCodes(account, context, null, offerCode);
    }

    public static Intent createUpgradeIntentWithCodes(Account account, Context context, String itemCode,
                                                      String offerCode) {
        // With itemCode "A" and offerCode "B" the address becomes the service URL plus
        // /Checkout.action?itemCode=A&offer=B; a null or empty code is left out, so two empty
        // codes give the bare checkout path.
        Uri.Builder builder = Uri.parse(account.info().getServiceUrl() + "/Checkout.action").buildUpon();
        if (!TextUtils.isEmpty(itemCode)) {
            builder.appendQueryParameter("itemCode", itemCode);
        }
        if (!TextUtils.isEmpty(offerCode)) {
            builder.appendQueryParameter("offer", offerCode);
        }
        Intent intent = createWebIntent(context, builder.build(), true, true);
        intent.putExtra(EXTRA_IS_UPGRADE, true);
        return intent;
    }

    public static Intent createBusinessSetupIntent(Account account) {
        Uri uri = Uri.parse(account.info().getServiceUrl() + "/business/BusinessSetup.action");
        // Takes the application context because this factory has no context parameter.
        return createWebIntent(Evernote.getAppContext(), uri, true, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.load_progress);
        Uri uri = getIntent().getData();
        // An intent without data finishes the screen; the return stops the setup below from
        // running on a null address.
        if (uri == null) {
            LOG.error("onCreate - no page to show", null);
            finish();
            return;
        }
        clipUrl = uri.toString();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Together with overview mode the page is laid out at its full width and zoomed out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // The cookie is set before loadUrl, so the first request already carries it, and only when
        // the extra asks for it and the account is logged in; it is stored under the service URL.
        if (getIntent().getBooleanExtra(EXTRA_ADD_COOKIE, false) && getAccount().isLoggedIn()) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(getAccount().info().getServiceUrl(), "auth=" + getAccount().info().getAuthToken());
        }
        webView.setWebViewClient(new WebViewCrashHandlingClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!destroyed) {
                    progressBar.setVisibility(View.GONE);
                    if (getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, true)) {
                        setTitle(view.getTitle());
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        // Registered before the load so scripts on the first page can already call
        // PersonalInfoBridge.
        webView.addJavascriptInterface(new PersonalInfoBridge(), "PersonalInfoBridge");
        webView.loadUrl(clipUrl);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the WebView has one; only then does the screen
        // close.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** After a purchase the page is done: the caller gets a positive result. */
    void handlePostPurchase() {
        // The caller learns of the purchase through RESULT_OK before the screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the queued posts are removed, so page callbacks that still arrive
        // skip the views.
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Lets a page read who is signed in. */
    public static class PersonalInfoBridge {

        /**
         * WebView calls this on one of its own threads, not the main thread.
         */
        @JavascriptInterface
        public String getUserInfo() {
            JSONObject json = new JSONObject();
            Account account = Global2.accountManager().getAccount();
            try {
                // With no account or no login the page gets an empty JSON object.
                if (account != null && account.isLoggedIn()) {
                    json.put("userId", account.info().getUserId());
                    json.put("username", account.info().getUsername());
                }
            } catch (JSONException e) {
                // A JSONException is only logged, and whatever fields were already put are still
                // returned.
                LOG.error("getUserInfo", e);
            }
            return json.toString();
        }
    }
}
