/*
 * Runs the legacy business single sign-on flow inside the web view that SSOWebActivity sets up,
 * and reacts to the page's result URLs. loadSsoPage builds a login URL from the account's service
 * host, user id and hashed auth token. handleUrl catches a fixed success URL and a fixed failure
 * URL. On success a background thread fetches the business session, retrying while the server
 * still demands a security login, then updates the account's SSO flags and sends a broadcast. It
 * then posts to the main handler, which shows a toast or the unable-to-access dialog and finishes.
 * Each posted UI step first checks mbIsExited under the shared lock.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker2;
import com.evernote.PreferenceRegistry.TestPrefs;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.TimeUnit;

import errors.ErrorCode;
import errors.EvernoteApiException;
import broadcast.EvernoteBroadcasts;
import logging.Logger2;

public class SSOLegacyWebActivity extends SSOWebActivity {

    /**
     * The total wait budget for the business session retries below. Each retry sleeps this value
     * divided by the attempt count, for example 15000 / 5 = 3000 ms, so the retries wait about 15
     * seconds at most.
     */
    public static final long SSO_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    protected static final Logger2 SSO_LOG = new Logger2("SSOLegacyWebActivity", null);
    public static final int UNUSED_FLAG = 0;
    private String creator;

    @Override
    void loadSsoPage() {
        final AccountInfo2 account = getAccount().info();
        // If the account is invalid, no page is loaded and the web view stays empty. The problem
        // is only logged and reported, and the user sees no dialog.
        if (account.isValid()) {
            // The query carries a hash of the auth token made by NetworkUtils.hashToken, not the
            // token itself.
            final String ssoUrl = "https://" + account.getServiceHost() + "/business/BusinessSecurityLogin.action" +
                    "?u=" + account.getUserId() +
                    "&h=" + NetworkUtils.hashToken(account.getAuthToken());
            setTitle(account.getBusinessName());

            webView.loadUrl(ssoUrl);
        }
        else {
            SSO_LOG.error("loadWebView - accountInfo is null; source creator for this activity = " + creator, null);
            ErrorReporter.report(new Exception("SSOWebActivity - account info is null for creator = " + creator));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // Reads the launching intent's extra into creator, which is used only in the error
            // messages in loadSsoPage.
            creator = intent.getStringExtra(creator);
        }

        // Fires on every onCreate, including when the activity is recreated.
        Tracker2.trackEvent("internal_android_show", "SSOLogin", "", 0L);
    }

    @Override
    boolean handleUrl(String url) {
        // Exact string match: a success URL with extra query parameters or a fragment would not
        // match and would be loaded as a normal page.
        if ("evernote://business/auth/success".equals(url)) {
            Tracker2.trackEvent("internal_android_show", "SSOSuccess", "", 0L);
            // The progress bar stays visible until the activity finishes, because nothing on this
            // path hides it again.
            progressBar.setVisibility(View.VISIBLE);

            // Start another thread to complete the process
            new Thread(new Runnable() {
                public void run() {
                    final AccountInfo2 accountInfo = getAccount().info();
                    try {
                        final EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), accountInfo);

                        BusinessSession businessSession = null;

                        // Sometimes we don't get the biz session back immediately, so retry a few times
                        // while the server still asks for a business security login.
                        int maxAttempts = 5;
                        // The loop stops at the first call that does not throw. If the call throws
                        // BUSINESS_SECURITY_LOGIN_REQUIRED, the thread sleeps 3000 ms and tries
                        // again. After five such failures businessSession is still null and the
                        // failure dialog is shown.
                        for (int attempts = 1; attempts <= maxAttempts; attempts++) {
                            try {
                                SSO_LOG.debug("login successful. Let's try getting the business session. (Attept #" + attempts + ")", null);
                                businessSession = session.getBusinessSession(Evernote.getAppContext());
                                // A null session or one that still needs SSO is handled by the check below.
                                break;
                            }
                            catch (EvernoteApiException ex) {
                                if (ex.isSetErrorCode() && ex.getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED) {
                                    SSO_LOG.debug("SSOWebActivity.isFailedDueToBusinessSSO()::SSO failed. Possible caching issue. Retrying.", null);
                                    try {
                                        Thread.sleep(SSO_TIMEOUT_MS / maxAttempts);
                                    }
                                    catch (Throwable t) {
                                        // We don't care...
                                    }
                                }
                                else {
                                    // Any other API error leaves the loop and reaches the outer
                                    // catch, which shows the unable-to-access dialog.
                                    throw ex;
                                }
                            }
                        }

                        // Success needs both a business session and a session that no longer
                        // reports that business SSO is needed. Either one failing sends the flow
                        // to the dialog below.
                        if (businessSession != null && !session.needsBusinessSSO()) {
                            accountInfo.setBusinessSsoNeeded(false);
                            // The done flag is only set when it is not already set.
                            if (!accountInfo.isBusinessSsoDone()) {
                                accountInfo.setBusinessEnableSsoDone(true);
                            }
                            // Test hook: record the SSO success time to simulate the SSO cache delay
                            if (TestPrefs.simulateSsoCacheDelay.isEnabled()) {
                                SSO_LOG.debug("TEST - simulating SSO cache delay. Recording SSO auth success time. (DRDNOTE-24376)", null);
                                TestPrefs.overrideTimestamp.setValue(System.currentTimeMillis());
                            }

                            new SyncService.SyncOptions(false, SyncService.SyncTrigger.BY_APP_IMP);

                            // Lets other components refresh their SSO state once this account's
                            // flags have been updated.
                            final Intent broadcastIntent = new Intent("com.obnevio.action.ACTION_SSO_STATE_UPDATED");
                            EvernoteBroadcasts.sendEvernoteBroadcast(Evernote.getAppContext(), broadcastIntent);
                        }
                        // Stored as a final local so the posted runnable can read the outcome.
                        final boolean succeeded = (businessSession != null && !session.needsBusinessSSO());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                // onDestroy holds the same lock, so this check cannot run at the
                                // same time as teardown. A finished activity is left alone.
                                synchronized (lock) {
                                    if (mbIsExited) {
                                        return;
                                    }
                                }

                                if (succeeded) {
                                    ToastUtils.showResourceAtGravity(R.string.login_success, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                                }
                                else {
                                    // FYI - this dialog will be attached to this SSOWebActivity
                                    betterShowDialog(DIALOG_SSO_UNABLE_TO_GET_BIZ);
                                }
                                // RESULT_OK is set on both success and failure, so the caller
                                // cannot tell the outcome from the result code.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                    catch (Exception e) {
                        // If an exception gets here, the unable-to-get-business dialog is shown
                        // and the activity finishes.
                        SSO_LOG.error("LOGIN_SUCCESS", e);
                        // Same steps as the failure branch above: check the exit flag under the
                        // lock, show the dialog, set the result and finish.
                        mainHandler.post(new Runnable() {
                            public void run() {
                                synchronized (lock) {
                                    if (mbIsExited) {
                                        return;
                                    }
                                }
                                betterShowDialog(DIALOG_SSO_UNABLE_TO_GET_BIZ);
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
            }).start();
            // Returning true tells the WebView the URL was handled, so it does not try to load the
            // custom scheme.
            return true;
        }
        else {
            // On the failure URL only the dialog appears and the activity stays open. The dialog's
            // try-again button calls loadSsoPage again.
            if ("evernote://business/auth/failure".equals(url)) {
                Tracker2.trackEvent("internal_android_show", "SSOFailed", "", 0L);
                mainHandler.post(new Runnable() {
                    public void run() {
                        betterShowDialog(DIALOG_SSO_UNABLE_TO_GET_BIZ);
                    }
                });
                return true;
            }
        }
        // False lets the WebView load the URL as usual.
        return false;
    }


}
