/*
 * Abstract base activity that hosts a business single sign-on page in a WebView. Subclasses supply
 * loadSsoPage and handleUrl. onCreate clears cookies, sets up the WebView and installs clients
 * that send every navigation through handleUrl, show progress, and turn load errors into a dialog.
 * It calls loadSsoPage last. Callbacks that touch the UI check mbIsExited under lock, which
 * onDestroy holds while it stops the web view. Dialogs are built by id in onCreateDialog, and
 * buildDialog routes to it.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.oldEverTask.R;

import app.account2.BootstrapProfile;
import logging.Logger2;

public abstract class SSOWebActivity extends BetterFragmentActivity {

    protected static final Logger2 LOG = Logger2.forClass(SSOWebActivity.class);
    protected ProgressBar progressBar;
    protected WebView webView;
    /**
     * Bound to the main looper, so worker threads in subclasses can post UI work through it.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards mbIsExited checks against onDestroy. Subclass runnables synchronize on this same
     * object.
     */
    protected final Object lock = new Object();

    protected static final int DIALOG_FAILED_LOAD = 2;
    protected static final int DIALOG_SSO_UNABLE_TO_GET_BIZ = 3;


    @Override
    public void onBackPressed() {
        // Back navigation goes back inside the web view only when the previous history entry's
        // host equals the selected bootstrap profile's service host. For example, if the previous
        // page is on another host, such as an identity provider, back falls through to the default
        // behaviour.
        if (webView.canGoBack()) {
            boolean backCancelled = false;

            WebBackForwardList history = webView.copyBackForwardList();
            int currentIndex = history.getCurrentIndex();
            // An index of 0 has no earlier entry, so backIndex would be -1.
            if (currentIndex > 0) {
                int backIndex = currentIndex - 1;
                String backUrl = history.getItemAtIndex(backIndex).getUrl();

                // Only go back when the previous page is on the selected bootstrap profile's service host.
                BootstrapProfile selectedBPObj = BootstrapManager.getInstance().getSelectedBootstrapProfile();
                // With no selected profile, the default back behaviour runs.
                if (selectedBPObj != null) {
                    String backUri = Uri.parse(backUrl).getHost();

                    if (TextUtils.equals(backUri, selectedBPObj.getSettings().getServiceHost())) {
                        backCancelled = true;
                        webView.goBack();
                    }
                }
            }

            if (!backCancelled) {
                super.onBackPressed();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // createInstance must run before getInstance is used in onPause and onResume. The cookies
        // are cleared next, so each launch starts with no session cookies from earlier web logins.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        setContentView(R.layout.web_activity);
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.load_progress);

        final WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // Pages are always fetched from the network and never served from cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);

        webView.setWebViewClient(new WebViewCrashHandlingClient() {

            @Override
            public void onPageFinished(final WebView webView, final String url) {
                // Takes the lock so the progress bar is not touched once the activity has exited.
                synchronized (lock) {
                    if (!mbIsExited) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                super.onPageFinished(webView, url);
                // About 500 ms after the page finishes, the view is asked to lay out and redraw
                // again, unless the activity has exited by then. This check reads mbIsExited
                // without the lock.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mbIsExited) {
                            webView.requestLayout();
                            webView.invalidate();
                        }
                    }
                }, 500);
            }

            // Called only on API 23 and newer; older releases use the deprecated overload below.
            // Both log the error; this one shows the load-error dialog only for the main frame.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                WebViewCrashHandlingClient.LOG.error("WebActivity:onReceivedError errorCode = " + error.getErrorCode()
                        + " description = " + error.getDescription()
                        + " failingUrl = " + request.getUrl(), null);
                // Failures in the main frame show the load-error dialog. Failures of subresources
                // such as images or scripts are only logged.
                if (request.isForMainFrame()) {
                    showLoadError(SSOWebActivity.this);
                }
                super.onReceivedError(view, request, error);
            }

            // Deprecated variant, used on OS levels below Android 23.

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(final WebView webView,
                                        final int errorCode,
                                        final String description,
                                        final String failingUrl) {
                WebViewCrashHandlingClient.LOG.error("WebActivity:onReceivedError errorCode = " + errorCode
                        + " description = " + description
                        + " failingUrl = " + failingUrl, null);
                // This overload has no main-frame flag, so it shows the dialog for every error it
                // receives.
                showLoadError(SSOWebActivity.this);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                WebViewCrashHandlingClient.LOG.debug("shouldOverrideUrlLoading()::url=" + url, null);
                // Each navigation goes to the subclass. A true result stops the WebView from
                // loading the URL.
                return handleUrl(url);
            }
        });

        webView.setWebChromeClient(chromeClient);
        // Called after webView, progressBar and both clients are set, because subclasses load the
        // page through webView.
        loadSsoPage();
    }

    /**
     * Shared by both error callbacks. It does nothing once the activity has exited. Otherwise it
     * hides the progress bar and shows the load-error dialog.
     */
    static void showLoadError(SSOWebActivity ssoWebActivity) {
        synchronized (ssoWebActivity.lock) {
            if (!ssoWebActivity.mbIsExited) {
                ssoWebActivity.progressBar.setVisibility(View.GONE);
                ssoWebActivity.betterShowDialog(DIALOG_FAILED_LOAD);
            }
        }
    }

    abstract void loadSsoPage();

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    abstract boolean handleUrl(final String url);

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_FAILED_LOAD:
                // The message is chosen once, when the dialog is built: an unreachable-network
                // text if the network is down, otherwise a general load-error text. Both the OK
                // button and cancel remove the dialog and finish.
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.page_load_error)
                        .setMessage(NetworkUtils.isNetworkUnreachable(this) ?
                                R.string.network_is_unreachable : R.string.page_load_error_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_FAILED_LOAD);
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(DIALOG_FAILED_LOAD);
                                finish();
                            }
                        })
                        .create();
            // Try again removes the dialog and reloads the SSO page while keeping the activity
            // open. Ignore and cancel finish the activity.
            case DIALOG_SSO_UNABLE_TO_GET_BIZ:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.sso_unable_to_access_title)
                        .setMessage(R.string.sso_unable_to_access_mesg)
                        .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_SSO_UNABLE_TO_GET_BIZ);
                                loadSsoPage();
                            }
                        })
                        .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DIALOG_SSO_UNABLE_TO_GET_BIZ);
                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(DIALOG_SSO_UNABLE_TO_GET_BIZ);
                                finish();
                            }
                        })
                        .create();
        }
        // Unknown ids give no dialog.
        return null;
    }

    @Override
    public Dialog buildDialog(int id) {
        return onCreateDialog(id);
    }


    @Override
    protected void onDestroy() {
        // Stopping the web view and running super.onDestroy inside the lock keeps this teardown
        // from overlapping the mbIsExited checks in callbacks that take the same lock.
        synchronized (lock) {
            webView.stopLoading();
            webView.clearView();
            super.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        // Cookie syncing is paused while the activity is not in the foreground and starts again in
        // onResume.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * A field initializer, so it exists before onCreate attaches it. Progress of 100 or more hides
     * the bar, and lower values show it with that value. Any exception while updating the bar is
     * logged, not thrown.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(final WebView view, final int progress) {
            try {
                LOG.debug("onProgressChanged()" + progress, null);
                super.onProgressChanged(view, progress);
                if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
            catch (Exception e) {
                LOG.error("onProgressChanged", e);
            }
        }
    };
}
