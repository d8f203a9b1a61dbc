/*
 * Serves two intent actions for callers. One returns the name of the bootstrap profile in use; the
 * other shows an authorization page in a web view and hands back the callback URL. For
 * authorization, onCreate presets a cancelled result and finishes unless the URL is https on one
 * of three accepted hosts. createFragment applies the same test plus a login check before it makes
 * a retained fragment. That fragment sets an auth cookie off the main thread, loads the page, and
 * stops at the first link with the callback scheme, which becomes the activity's OK result.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebViewCrashHandlingClient;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.Global2;
import com.obnevio.oldEverTask.R;
import app.account2.BootstrapProfile;
import logging.Logger2;

public class AuthorizeThirdPartyAppActivity extends EvernoteFragmentActivity {
    protected static final Logger2 LOG = Logger2.forClass(AuthorizeThirdPartyAppActivity.class);

    /* START: IntentValues */

    private static final String IV_AUTHORIZATION_URL = "authorization_url";
    /**
     * Result key written by setCallbackResult; the extra is added even when the URL is null.
     */
    private static final String OV_OAUTH_CALLBACK_URL = "oauth_callback_url";
    /**
     * Result key for the profile name returned by the profile-name action.
     */
    private static final String OV_BOOTSTRAP_PROFILE_NAME = "bootstrap_profile_name";

    /* END: IntentValues */

    /* START: Actions */

    private static final String ACTION_AUTHORIZE_EVERNOTE_THIRD_PARTY = "com.obnevio.action.AUTHORIZE";
    /**
     * This action is handled entirely in onCreate and never shows any UI.
     */
    private static final String ACTION_GET_BOOTSTRAP_PROFILE_NAME = "com.obnevio.action.GET_BOOTSTRAP_PROFILE_NAME";

    /* END: Actions */

    private static boolean isAcceptableAuthorizationUrl(String auth) {
        // The checks run in order: empty, then scheme, then exact host. An http URL on an accepted
        // host fails at the scheme test. A subdomain of an accepted host fails the host test,
        // because equalsIgnoreCase needs a full, case-insensitive match.
        if (TextUtils.isEmpty(auth)) {
            return false;
        }
        Uri uri = Uri.parse(auth);
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        return "www.evernote.com".equalsIgnoreCase(host) ||
                "sandbox.evernote.com".equalsIgnoreCase(host) ||
                "app.obnevio.com".equalsIgnoreCase(host);
    }

    /**
     * The result code follows the URL: a null or empty URI gives RESULT_CANCELED and anything else
     * RESULT_OK. The URL extra is set in both cases.
     */
    protected void setCallbackResult(String uri) {
        Intent intent = new Intent();
        intent.putExtra(OV_OAUTH_CALLBACK_URL, uri);
        setResult(TextUtils.isEmpty(uri) ? RESULT_CANCELED : RESULT_OK, intent);
    }


    /**
     * The fragment holding the web view. createFragment marks it retained, so the fragment, its
     * web view and the loaded page survive configuration changes of the activity.
     */
    public static class AuthorizeThirdPartyAppFragment extends EvernoteFragment {

        private WebView webView;
        /**
         * True from the end of onCreateView until onDestroyView; getWebViewIfReady uses it to hide
         * a view that is not attached.
         */
        private boolean webViewReady;
        protected String authUrl;
        /**
         * True when the authorization URL's host is the sandbox host; such a URL gets a fixed
         * title and is loaded without the cookie step.
         */
        private boolean sandboxMode;

        private WebViewCrashHandlingClient urlClient = new WebViewCrashHandlingClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation to the callback scheme ends the flow: the full URL becomes the OK
                // result and the activity finishes. Returning true keeps the web view from loading
                // it, and all other URLs go to the base client.
                if ("en-oauth".equals(Uri.parse(url).getScheme())) {
                    ((AuthorizeThirdPartyAppActivity)mActivity).setCallbackResult(url);
                    mActivity.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        /**
         * Removes the view from its parent before destroying it and then clears the field, so a
         * second call does nothing.
         */
        private void destroyWebView() {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
        }

        public WebView getWebViewIfReady() {
            // Gives null between onDestroyView and the retained fragment's next onCreateView.
            return webViewReady ? webView : null;
        }

        @Override
        protected String getFragmentName() {
            return "AuthorizeThirdPartyAppFragment";
        }

        @Override
        public void onAttach(Activity a) {
            // Rejects any other host activity, since the URL handler casts mActivity to this
            // class.
            if (!(a instanceof AuthorizeThirdPartyAppActivity)) {
                throw new IllegalArgumentException();
            }
            super.onAttach(a);
            // Keeps an mActivity that is already set and fills it only when it is still null after
            // super.onAttach.
            if (mActivity == null && a instanceof EvernoteFragmentActivity) {
                mActivity = (EvernoteFragmentActivity) a;
            }

            // Null when there is no activity or intent; otherwise the URL extra, which may itself
            // be missing.
            authUrl = (mActivity != null) && (((EvernoteFragmentActivity)mActivity).getIntent() != null) ? mActivity.getIntent().getStringExtra(IV_AUTHORIZATION_URL) : null;
            // The host match is exact and case-insensitive. A URL on the sandbox host gives
            // sandboxMode true and the literal title "Sandbox".
            sandboxMode = !TextUtils.isEmpty(authUrl) && Uri.parse(authUrl).getHost().equalsIgnoreCase("sandbox.evernote.com");
            if (sandboxMode) {
                setTitleText("Sandbox");
            } else {
                setTitleText(mActivity != null ? ((EvernoteFragmentActivity) mActivity).getString(R.string.authorize_app) : a.getString(R.string.authorize_app));
            }
        }

        @Override
        @SuppressLint("SetJavaScriptEnabled")
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The fragment is retained, so a view from a previous onCreateView may still exist and
            // is reused with its loaded page.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                // Ready again, since onDestroyView cleared the flag while the view was kept for
                // reuse.
                webViewReady = true;
                return webView;
            }

            webView = new WebView(mActivity);
            webView.setWebViewClient(urlClient);
            // JavaScript is on for the authorization page; the lint warning is suppressed on this
            // method.
            webView.getSettings().setJavaScriptEnabled(true);

            // Only a first creation starts a load; with saved state the new web view is not loaded
            // here.
            if (savedInstanceState == null) {
                // Sandbox URLs load at once, with no cookie set.
                if (sandboxMode) {
                    webView.loadUrl(authUrl);
                } else if (!TextUtils.isEmpty(authUrl)) {
                    // set the auth cookie for the service host before loading the authorization page
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {

                            // Runs on a pool thread. The cookie is scoped to the host of the
                            // account's service URL, not to the host of the authorization URL.
                            String authToken = getAccount().info().getAuthToken();
                            String url = getAccount().info().getServiceUrl();
                            String host = Uri.parse(url).getHost();
                            // When the service URL has no host, no cookie is set, but
                            // onPostExecute still loads the page.
                            if (host != null) {
                                // The token is wrapped in double quotes and followed by a
                                // semicolon; token abc gives auth="abc";.
                                final String cookie = "auth=\"" + authToken + "\";";
                                CookieManager cm = CookieManager.getInstance();
                                cm.setCookie(host, cookie);
                                // flush pushes the cookie to persistent storage before the main
                                // thread loads the page.
                                cm.flush();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void v) {
                            // Back on the main thread the fragment may have lost its view or
                            // activity, so the page loads only while the fragment is attached and
                            // the web view is ready.
                            WebView wv = getWebViewIfReady();
                            if (isAttachedToActivity() && mActivity != null && wv != null) {
                                wv.loadUrl(authUrl);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // Reached on every fresh creation, including one with saved state where no load was
            // started.
            webViewReady = true;

            return webView;
        }


        @Override
        public void onDestroy() {
            // The web view is destroyed with the fragment, not with its view, to match the reuse
            // in onCreateView.
            destroyWebView();
            super.onDestroy();
        }

        @Override
        public void onDestroyView() {
            // Only marks the view unready; the web view stays alive for the next onCreateView.
            webViewReady = false;
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            super.onPause();

            webView.onPause();
        }

        @Override
        public void onResume() {

            webView.onResume();
            super.onResume();
        }

        @Override
        public String getDefaultTitle() {
            return "AuthorizeThirdPartyApp";
        }

        @Override
        public int getDialogId() {
            return -1;
        }
    }

    @Override
    public String getGAName() {
        return "AuthorizeThirdPartyAppActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shell;
    }

    @Override
    public EvernoteFragment createFragment() {
        // Returns a fragment only when the action matches, an account is logged in and the URL
        // passes isAcceptableAuthorizationUrl; otherwise it returns null.
        if (ACTION_AUTHORIZE_EVERNOTE_THIRD_PARTY.equals(getIntent().getAction()) && Global2.accountManager().isLoggedIn()
                && isAcceptableAuthorizationUrl(getIntent().getStringExtra(IV_AUTHORIZATION_URL))) {
            AuthorizeThirdPartyAppFragment f = new AuthorizeThirdPartyAppFragment();
            // Retaining the instance is what lets onCreateView find an existing webView after the
            // activity is recreated.
            f.setRetainInstance(true);
            return f;
        } else {
            return null;
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getAction();
        // An intent with no action finishes without any result being set.
        if (action == null) {
            LOG.warn("action is null", null);
            finish();
            return;
        }

        if (action.equals(ACTION_GET_BOOTSTRAP_PROFILE_NAME)) {
            String bootstrapProfileName = null;
            // Prefers the profile name stored in the account info. Otherwise it falls back to the
            // manager's selected profile, which may be null and then leaves the name null.
            if (getAccount().info() != null) {
                bootstrapProfileName = getAccount().info().getBootstrapProfileName();
            } else {
                BootstrapProfile bp = BootstrapManager.getInstance().getSelectedBootstrapProfile();
                if (bp != null) {
                    bootstrapProfileName = bp.getName();
                }
            }

            // A null or empty name gives RESULT_CANCELED, and any other name gives RESULT_OK with
            // the name extra. The activity finishes either way.
            if (TextUtils.isEmpty(bootstrapProfileName)) {
                LOG.warn("onGetBootstrapProfileName - name is empty, abort!", null);
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra(OV_BOOTSTRAP_PROFILE_NAME, bootstrapProfileName);
                setResult(RESULT_OK, data);
            }
            finish();
            return;
        } else if (!action.equals(ACTION_AUTHORIZE_EVERNOTE_THIRD_PARTY)) {
            LOG.warn("action not supported " + action, null);
            finish();
            return;
        }

        // Presets a cancelled result, so every early exit below, and any finish before the
        // callback URL arrives, reports cancellation.
        setCallbackResult(null);

        String auth = getIntent().getStringExtra(IV_AUTHORIZATION_URL);
        if (TextUtils.isEmpty(auth)) {
            LOG.warn("no uri passed, return cancelled", null);
            finish();
            return;
        }

        // Repeats the checks of isAcceptableAuthorizationUrl one step at a time, each with its own
        // warning before finishing; passing all of them leaves the activity open with its
        // fragment.
        Uri uri = Uri.parse(auth);
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            LOG.warn("https required, return cancelled", null);
            finish();
            return;
        }
        String host = uri.getHost();
        if (!("www.evernote.com".equalsIgnoreCase(host) ||
                "sandbox.evernote.com".equalsIgnoreCase(host) ||
                "app.obnevio.com".equalsIgnoreCase(host))) {
            LOG.warn("unacceptable host, return cancelled", null);
            finish();
            return;
        }
    }

}
