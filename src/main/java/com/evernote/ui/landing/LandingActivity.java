/*
 * Drives the sign-in, registration, password-reset and two-factor screens: it sends requests as
 * intents to EvernoteService, receives their results as broadcasts through LandingReceiver, and
 * offers each result to the current BaseAuthFragment before applying its own default handling.
 * Auth fragments are opened through showFragment, and their tag is reused as the back-stack entry
 * name so a back-stack listener can make the top one current. Dialogs are tracked by numeric id in
 * mCurrentDialog and mShouldShowDialog so onResume can show them again. Google Smart Lock is tried
 * once per activity life, and exitActivityOnSuccessfulLogin ends a successful login by launching
 * the next screen and clearing stored login preferences.
 */
package com.evernote.ui.landing;

import app.update.AutoUpdate;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.AuthenticatorResponseHolder;
import com.google.android.gms.auth.api.Auth;
import app.account2.BootstrapInfo;
import app.props.BuildProperties;
import release.ReleaseType;
import app.provider.uri.SdCardManager;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.firebase.PlayServicesChecker;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.android.state.State;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountInfo3;
import com.evernote.client.AccountManager;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.messages.FirstLaunchTutorialHelper;
import com.evernote.messaging.MessagingHelper;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.HomeActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.util.AppServices;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.PromoUtil;
import com.evernote.util.ReferralTrackingReceiver;
import com.evernote.util.RegistrationApi;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.SystemServices;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.obnevio.evertask.wxapi.WeChatUnbindCallback;
import com.obnevio.evertask.wxapi.ProgressHost;
import com.obnevio.oldEverTask.R;
import com.obnevio.subapp.SubAppManager;

import component.ComponentLocator;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import logging.Logger2;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Subclasses supply the views through initUI and decide what a successful login leads to through
 * handleLoginSuccess; this class owns the request and result plumbing and the lifecycle handling.
 */
public abstract class LandingActivity extends BetterFragmentActivity implements LoginResultHandler, RegistrationResultHandler, ResetPasswordResultHandler, CaptchaResultHandler, AuthFlowHost, BootstrapHost, AuthPageNavigator, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AutofillCallback, ProgressHost {

    //------------------------------
    //region [Fields]

    protected static final Logger2 LOGGER = Logger2.forClass(LandingActivity.class);
    /**
     * Sent as the "data" extra of the result intent when exitActivity is asked to keep the caller
     * alive.
     */
    static final String STAY_ALIVE = "STAY_ALIVE";
    /**
     * Each tag is also used as the back-stack entry name, which is how the back-stack listener in
     * init finds the top fragment again; only tags with a case in showFragment actually open a
     * fragment.
     */
    public static final String SSO_FRAGMENT_TAG = "SSO_FRAGMENT_TAG";
    public static final String SSO_FRAGMENT_TAG_GOOGLE = "SSO_FRAGMENT_TAG_GOOGLE";
    public static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";
    public static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    public static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";
    public static final String MOBILE_RESET_PWD_TAG = "MOBILE_RESET_PWD_TAG";
    public static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";
    public static final String PASSWORD_HELP_FRAGMENT_TAG = "PASSWORD_HELP_FRAGMENT_TAG";
    public static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";
    public static final String CAPTCHA_FRAGMENT_TAG = "CAPTCHA_FRAGMENT_TAG";

    /**
     * If EXTRA_FORCE_NO_HOME is set to true, do not go to home screen
     */
    public static final String EXTRA_FORCE_NO_HOME
            = "EXTRA_FORCE_NO_HOME";

    /**
     * Passed on to the activity started after a successful login
     */
    public static final String EXTRA_FORCE_NO_REDIRECT_TO_MAIN
            = "EXTRA_FORCE_NO_REDIRECT_TO_MAIN";

    /**
     * Target for forwarded results, dialogs and activity results; set by the back-stack listener
     * and setCurrentFragment, and may be null.
     */
    protected BaseAuthFragment mCurrentFragment;

    protected KeyboardUtils.InputMethodBridge mInputManager;

    /**
     * Filled in init from NetworkUtils.getDeviceAccountEmails and handed to fragments through
     * getDeviceEmailList.
     */
    protected String mDeviceAccountEmails = null;

    @State protected String mUsedAccountEmails = null;
    @State protected boolean mHadPreviousRegistrationFailure = false;
    /**
     * Switches dialog 1060 to its "still having problems" wording; buildDialog sets it after the
     * first build of that dialog.
     */
    @State protected boolean mHadSSOFailure = false;
    /**
     * Google sign-in payload consumed by register(); cleared there once used and also whenever
     * loginOpenId runs, so it is sent at most once.
     */
    @State protected String mGoogleIdResult = null;
    /**
     * Set by onAutofill and reported through hasAutofilledEmail.
     */
    @State protected volatile boolean mAutofilledEmail;

    /**
     * Email from the last failed registration result; used to start OpenID association when the
     * service asks for it.
     */
    protected String mEmailTryingToRegister;

    private static final int DLG_CHINA_NETWORK_DIALOG = 2346;

    /**
     * Lets exitActivityOnSuccessfulLogin run its exit path only once; it is private and only ever
     * set to true.
     */
    private boolean mExiting;

    ReleaseType mReleaseType;
    /**
     * Queried in onCreate to decide whether Play services support Smart Lock on this device.
     */
    com.evernote.android.firebase.PlayServicesChecker mPlayServicesResolver;
    com.evernote.android.plurals.PluralFormatter mPlurr;

    /**
     * Bundle key read in onCreate to restore mTriedSmartLock; a missing key reads as false.
     */
    private static final String STATE_TRIED_SMART_LOCK = "RF_TRIED_SMART_LOCK";

    @State protected volatile boolean mTriedSmartLock;
    /**
     * True once a login was started from Smart Lock credentials; while true, handleLoginResult
     * skips the fragment's own handler and counts success as a Smart Lock login.
     */
    protected volatile boolean mLoggingInFromSmartLockCredentials;
    /**
     * Gate for loadCredentialsFromSmartLock: only the normal path at the end of onResume sets it
     * true, while the logout, SSO-prompt and resumed-login paths set it false.
     */
    private volatile boolean mCanUseSmartLock;
    /**
     * One-shot switch: when true, the next login error is swallowed instead of shown and the flag
     * is reset.
     */
    private volatile boolean mDontShowErrorsForLogin;

    protected GoogleApiClient mSmartLockClient;

    /**
     * Posts to a private HandlerThread started in onCreate; its looper is quit in onDestroy.
     */
    protected Handler mWorkerHandler;
    /**
     * Assigned in init; showFragment and the back-stack listener depend on it, so init must run
     * before any fragment is shown.
     */
    FragmentManager mFragmentManager;

    /**
     * A result for this request code triggers a fresh bootstrap fetch in onActivityResult,
     * whatever the result code.
     */
    protected final int REQUEST_CODE_QA = 23999;

    /**
     * Request code for the Smart Lock resolution UI; its result is consumed in onActivityResult
     * and not forwarded to the fragment.
     */
    private static final int RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK = 2;

    public static final String REG_PREF = "REG_PREF";

    //endregion

    public static final String WECHAT_REG_PREF = "WECHAT_REG_PREF";
    /**
     * Static, so every instance shares it; while true, onResume keeps the progress dialog up, and
     * onResume resets it whenever no registration or password reset is in flight.
     */
    public static boolean mWechatLoginLoading = false;
    public static boolean isWechatLoginFromOneClick = false;
    /**
     * Shared holder taken from AuthenticatorResponseHolder.getInstance in onCreate; finish reports
     * the outcome to it.
     */
    private AuthenticatorResponseHolder mAccountAuthenticatorResponse = null;
    /**
     * Bundle that finish passes to the authenticator caller; while it is null, finish reports a
     * cancel instead.
     */
    private Bundle mResultBundle = null;
    /**
     * Result codes of the WeChat binding call; handleLoginAfterWechatBinding compares against
     * BIND_BINDED_TO_ANOTHER_ACCOUNT to show dialog 1063.
     */
    public static final int BIND_INVALID_SESSION = 404;
    public static final int BIND_INVALID_TOKEN = 413;
    public static final int BIND_BINDED_TO_ANOTHER_ACCOUNT = 423;
    public static final int BIND_USER_BINDED_WITH_GIVEN_WECHAT = 425;

    /**
     * Read from the "reauth" extra in onCreate; it adds the logout action to the receiver filter,
     * skips LOG_IN_PREP, and makes a successful login exit through exitActivitySoft.
     */
    protected boolean mReauth = false;

    /**
     * While true, showFragment defers the requested tag into mFragmentToShow and Smart Lock is not
     * queried.
     */
    public volatile boolean mIsPaused;

    protected boolean mHideKeyboardOnTransition = true;

    /**
     * Message from the last failed bootstrap fetch; handleBootstrapResult sets it to null after a
     * successful one.
     */
    public String mBootstrapError = null;
    /**
     * True from the moment a bootstrap fetch is enqueued until handleBootstrapResult runs.
     */
    protected boolean mBootstrapLoading = false;

    /**
     * Tag remembered by showFragment while paused and shown again by onResume.
     */
    private String mFragmentToShow = null;

    /**
     * Shared BootstrapManager singleton that holds the login, registration and reset pending flags
     * across activity instances.
     */
    protected final BootstrapManager mLogin = BootstrapManager.getInstance();

    /**
     * Accepts a preserved action only if it is non-empty and not one of the listed login,
     * note-viewing, VIEW or EDIT actions. Example: "android.intent.action.VIEW" is refused, while
     * any non-empty action missing from the list is accepted.
     */
    private boolean canUsePreservedAction(String preservedAction) {
        //we cannot use regular preserved action if the action is pointing to app's entry
        return !TextUtils.isEmpty(preservedAction) &&
                !preservedAction.equals("com.obnevio.action.LOGIN") &&
                !preservedAction.equals("com.obnevio.action.VIEW_NOTE") &&
                !preservedAction.equals("com.evernote.intent.action.VIEW") &&
                !preservedAction.equals("android.intent.action.VIEW") &&
                !preservedAction.equals("android.intent.action.EDIT") &&
                !preservedAction.equals("com.obnevio.action.LOGIN");
    }

    /**
     * Second way a preserved intent can pass: it must have no action, name an explicit component,
     * and resolve to an exported activity in this package. Example: component set and action null,
     * resolving to an exported activity of this app, passes; any action, an unresolvable target or
     * another package's activity fails.
     */
    private boolean canUsePreservedIntent(Intent preservedIntent) {
        //explicit intent without an action, pointing to an exported activity of this app
        if (!TextUtils.isEmpty(preservedIntent.getAction()) || preservedIntent.getComponent() == null) {
            return false;
        }
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(preservedIntent, 0);
        ActivityInfo activityInfo = resolveInfo != null ? resolveInfo.activityInfo : null;
        return activityInfo != null && activityInfo.exported && getPackageName().equals(activityInfo.packageName);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /** The sign-in screen is where a login is made, so it opens without one. */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Routes each received action to its handler. The SD card actions switch between dialog 829,
     * the SdCardManager checking dialog, and dialog 826, the SdCardManager error dialog, as built
     * in buildDialog.
     */
    private class LandingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.obnevio.action.GET_REGISTRATION_URLS_RESULT".equals(action)) {
                handleRegistrationUrlsResult(intent);
            } else if ("com.obnevio.action.REGISTER_RESULT".equals(action)) {
                handleRegistrationResult(intent);
            } else if ("com.obnevio.action.LOGIN_RESULT".equals(action)) {
                handleLoginResult(intent);
            } else if ("com.obnevio.action.LOGOUT_DONE.V2".equals(action)) {
                handleLogoutResult(intent);
            } else if ("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT".equals(action)) {
                handleBootstrapResult(intent);
            } else if ("com.obnevio.action.RESET_PASSWORD_RESULT".equals(action)) {
                handleResetPasswordResult(intent);
            } else if ("com.obnevio.action.GET_CAPTCHA_RESULT".equals(action)) {
                handleCaptchaResult(intent);
            } else if (Intent.ACTION_UMS_CONNECTED.equals(action)) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(action)) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (SdCardManager.isRelevantUnmountIntent(intent)) {
                betterRemoveDialog(829);
                betterShowDialog(826);
            } else if ("com.obnevio.action.INSTALL_REFERRER".equals(action)) {
                LOGGER.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast received", null);
            } else if ("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED".equals(action)) {
                onActionBootstrapProfileSelectionChanged();
            } else if ("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE".equals(action)) {
                String code = intent.getStringExtra("WECHAT_CODE");
                onWechatCodeReturned(code);
            }
        }
    }

    /**
     * Hook for subclasses; the base class ignores bootstrap profile changes.
     */
    protected void onActionBootstrapProfileSelectionChanged() {
        //nothing in the base class
    }

    /**
     * Hook for subclasses; the base class ignores the returned WeChat code.
     */
    protected void onWechatCodeReturned(String code) {
        //nothing in the base class
    }

    private BroadcastReceiver mLandingReceiver;

    /**
     * Called from handleLoginAfterWechatBinding once a login result with status 1 has been
     * resolved; the boolean passed in is mLoggingInFromSmartLockCredentials.
     */
    protected abstract void handleLoginSuccess(com.evernote.client.Account account, boolean mNewUser);

    /**
     * Called from onCreate after init, so mFragmentManager and the broadcast receiver are already
     * in place.
     */
    protected abstract void initUI(Bundle savedInstance);

    /**
     * Unregisters the landing receiver; the reference is nulled only after a successful
     * unregister, and the null check lets both onDestroy and handleLogoutResult call this.
     * Exceptions, such as unregistering a receiver that is not registered, are swallowed.
     */
    private void cleanup() {
        if (null != mLandingReceiver) {
            try {
                unregisterReceiver(mLandingReceiver);
                mLandingReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Logs out the current account through EvernoteService without the sign-out progress dialog
     * that logoutAction shows; backToFirstPage travels as EXTRA_BACK_TO_FIRST_PAGE.
     */
    private void doSignoutSilently(boolean backToFirstPage) {
        Intent intent = new Intent();
        intent.setAction("com.obnevio.action.LOG_OUT");
        intent.putExtra("EXTRA_BACK_TO_FIRST_PAGE", backToFirstPage);
        AppServices.accountManager().putAccountInIntent(intent, getAccount());
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    protected void bindAccountWithWechat(WeChatUnbindCallback callback) {
        //nothing in the base class
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Every id is delegated to the current fragment; with no fragment, no dialog is created.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.onCreateDialog(id);
        }
        return null;
    }

    /**
     * For invite flows it records the referral thread id and waits for a message sync before
     * exiting; otherwise it exits right away. Example: on the "android" platform a stored referral
     * "tid" of "42" gives threadId 42, while a missing, empty or non-numeric tid leaves it at -1.
     */
    protected void handleFinishLoginSuccess() {
        if (MessagingHelper.isInviteFlow(this)) {
            mInviteInfo = new MessageInviteInfo();
            long threadId = -1;
            String platform = BuildProperties.getInstance(this).getPlatform();
            if (!TextUtils.isEmpty(platform) && platform.equals("android")) {
                Map<String, String> extras = ReferralTrackingReceiver.getStoredReferralParams(this);
                if (extras != null) {
                    String tid = extras.get("tid");
                    if (!TextUtils.isEmpty(tid)) {
                        try {
                            threadId = Long.parseLong(tid);
                        } catch (NumberFormatException e) {
                            LOGGER.error("handleFinishLoginSuccess() invalid tid", e);
                        }
                    }
                }
            }
            mInviteInfo.threadId = threadId;
            IntentFilter filter = new IntentFilter("com.obnevio.action.MESSAGE_SYNC_DONE");
            // Registered with mWorkerHandler, so onReceive runs on the worker thread; the receiver
            // unregisters itself after the first MESSAGE_SYNC_DONE.
            registerReceiver(mInviteThreadReceiver, filter, null, mWorkerHandler);
            // The sync starts only after the receiver is registered, so its completion broadcast
            // cannot arrive before anyone listens.
            MessageSyncService.startSync(AppServices.accountManager().getAccount());
        } else {
            exitActivityOnSuccessfulLogin();
        }

        // Runs in both branches, whether or not the exit waits for the sync.
        SubAppManager.INSTANCE.routePendingUri();
    }

    @State protected MessageInviteInfo mInviteInfo = null;
    /**
     * After the message sync it checks that the referral thread exists locally; if the query
     * returns no row, threadId drops to -1, and in every case the invite handling then continues
     * on the UI thread.
     */
    protected final BroadcastReceiver mInviteThreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("InviteThreadReceiver onReceive() called", null);
            if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(intent.getAction())) {
                LOGGER.debug("got MESSAGE_SYNC_DONE", null);
                Cursor threadCursor = null;
                try {
                    // Skips the query when no thread id was parsed from the referral.
                    if (mInviteInfo != null && mInviteInfo.threadId > -1) {
                        threadCursor = AppServices.defaultAccount().provider().query(ProviderUris.MessageThreadUris.messageThreadsUri,
                                new String[]{"message_thread_id"},
                                "message_thread_id=?",
                                new String[]{String.valueOf(mInviteInfo.threadId)},
                                null);
                        if (threadCursor == null || !threadCursor.moveToFirst()) {
                            mInviteInfo.threadId = -1;
                        }
                    }
                    // onReceive runs on the worker thread, so the UI work is posted to the main
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleInviteThreadReceived();
                        }

                    });

                    // Unregistering throws if the receiver was already removed; that is ignored.
                    try {
                        unregisterReceiver(mInviteThreadReceiver);
                    } catch (Exception e) {

                    }
                } finally {
                    // Closed in finally so the cursor is released even if a later step throws.
                    if (threadCursor != null) {
                        threadCursor.close();
                    }
                }
            }
        }
    };

    /**
     * Starts the invited-user tutorial, then attaches mInviteInfo to the preserved intent as
     * MSG_INVITE_INFO_EXTRA before exitActivityOnSuccessfulLogin reads that intent and launches
     * it.
     */
    protected void handleInviteThreadReceived() {
        // Start tutorial
        TutorialManager.INSTANCE.startTutorial(getAccount(),
                TutorialManager.TutorialId.MessagingInvitedNewUser);

        // we need to set extras class loader
        getIntent().setExtrasClassLoader(getClassLoader());
        // check preserved intent
        Intent preservedIntent = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (null != preservedIntent && null != mInviteInfo) {
            // we need to set extras class loader
            preservedIntent.setExtrasClassLoader(getClassLoader());
            // put message invite info to preserved intent
            preservedIntent.putExtra("MSG_INVITE_INFO_EXTRA", mInviteInfo);
        }

        // Exit
        exitActivityOnSuccessfulLogin();

        // No enter animation, fade out this activity
        overridePendingTransition(0, R.anim.fade_out_fast);
    }

    /**
     * Takes the account from the result intent, falling back to the current account. Outside a
     * WeChat flow it reports success at once; inside one it first binds the account: code 200
     * tracks a successful connect and logs in, BIND_BINDED_TO_ANOTHER_ACCOUNT (423) shows dialog
     * 1063 without logging in, and any other code still sets the account and logs in.
     */
    private void handleLoginAfterWechatBinding(Intent result) {
        AccountManager accountManager = AppServices.accountManager();
        Account account = accountManager.getAccountFromIntent(result);
        if (account == null) {
            //couldn't find account anyway..
            account = accountManager.getAccount();
        }
        final Account boundAccount = account;
        if (isDoingWechatLogin()) {
            // When the WeChat flow requested account creation and the stored result code is 1026,
            // binding is skipped and the request flag is consumed.
            if (LandingActivityV7.wechatResultCode == 1026 && LoginFragment.wechatCreateRequested) {
                LoginFragment.wechatCreateRequested = false;
                handleLoginSuccess(boundAccount, mLoggingInFromSmartLockCredentials);
            } else {
                bindAccountWithWechat(new WeChatUnbindCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideGenericProgressDialog();
                        int resultCode = response.optInt("code");
                        if (resultCode == 200) {
                            Tracker2.sendEvent("account_login", "wechat_login", "success_login_to_connect", null);
                            setAccount(boundAccount, false);
                            handleLoginSuccess(boundAccount, mLoggingInFromSmartLockCredentials);
                        } else if (resultCode == BIND_BINDED_TO_ANOTHER_ACCOUNT) {
                            betterShowDialog(1063);
                        } else {
                            setAccount(boundAccount, false);
                            handleLoginSuccess(boundAccount, mLoggingInFromSmartLockCredentials);
                        }
                    }
                });
            }
        } else {
            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
        }
    }

    /**
     * Cancels the revoked-token job on every call, but the rest runs only once per instance
     * because of mExiting. It launches the preserved intent or HomeActivity unless
     * EXTRA_FORCE_NO_HOME is set, may start the first-launch tutorial, finishes with a result, and
     * clears stored login and registration preferences.
     */
    @Override
    public void exitActivityOnSuccessfulLogin() {
        RevokedAuthTokenService.cancelJobForAccount(AppServices.accountManager().getAccount());
        if (mExiting) {
            return;
        }

        mExiting = true;

        if (isSoftKeyboardVisible()) {
            KeyboardUtils.hideKeyboardOrFocused(this, true);
            LOGGER.debug("exitActivityOnSuccessfulLogin(): hide keyboard", null);
        }

        hideGenericProgressDialog();

        LOGGER.debug("exitActivityOnSuccessfulLogin", null);

        if (mReauth) {
            // Reauth exits also cancel notifications 4 and 14, as handleLogoutResult and a
            // successful password change in onActivityResult do.
            SystemServices.getNotificationManager(getApplicationContext()).cancel(4);
            SystemServices.getNotificationManager(getApplicationContext()).cancel(14);
        }

        LOGGER.info("exitActivityOnSuccessfulLogin() status Success", null);
        // mLogin is the shared singleton, so the reset is synchronized on it.
        synchronized (mLogin) {
            mLogin.reset2();
        }

        getIntent().setExtrasClassLoader(getClass().getClassLoader());
        Intent preservedIntent = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (preservedIntent != null) {
            // The selector and the four URI-grant flags are removed before the intent can be
            // launched, so it starts without them.
            preservedIntent.setSelector(null);
            preservedIntent.setFlags(preservedIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        }
        // Example: a preserved intent with action "android.intent.action.VIEW" fails the action
        // check and, having an action, also the explicit-intent check, so HomeActivity is started
        // instead.
        boolean usePreservedIntent = preservedIntent != null && (canUsePreservedAction(preservedIntent.getAction()) || canUsePreservedIntent(preservedIntent));

        boolean forceNoHome = getIntent().getBooleanExtra(LandingActivity.EXTRA_FORCE_NO_HOME, false);
        if (!forceNoHome) {

            LOGGER.debug("exitActivityOnSuccessfulLogin - isTaskRoot branch", null);

            Intent startHomeIntent;

            if (usePreservedIntent) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; using preserved intent.", null);
                startHomeIntent = preservedIntent;
            } else {
                startHomeIntent = new Intent(this, HomeActivity.class);
            }

            // When other activities sit below this one, the next screen starts in a cleared new
            // task, which removes the login screens behind it.
            if (!isTaskRoot()) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - we are not the task root, setting flag FLAG_ACTIVITY_CLEAR_TASK", null);
                startHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // EXTRA_FORCE_NO_REDIRECT_TO_MAIN is copied over from this activity's intent,
            // defaulting to false.
            startHomeIntent.putExtra(LandingActivity.EXTRA_FORCE_NO_REDIRECT_TO_MAIN, getIntent().getBooleanExtra(LandingActivity.EXTRA_FORCE_NO_REDIRECT_TO_MAIN, false));
            startActivity(startHomeIntent);
        }

        BaseAuthFragment fragment = getCurrentFragment();

        boolean isRegistrationFragment = fragment instanceof RegistrationFragment;
        boolean isLoginFragment = fragment instanceof LoginFragment;
        boolean isLandingFragment = fragment instanceof StateFragment;
        boolean isBobLandingFragment = fragment instanceof BobLandingFragment;

        // The first-launch tutorial is offered only from these four fragment types and only when
        // TutorialManager says it is due.
        if ((isRegistrationFragment || isLoginFragment || isLandingFragment || isBobLandingFragment) && TutorialManager.INSTANCE.shouldShowFirstLaunch()) {

            LOGGER.debug("exitActivityOnSuccessfulLogin - starting tutorial branch", null);

            if (usePreservedIntent) {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; passing to the TutorialManager", null);
            } else {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is not okay; starting the regular tutorial without it", null);
            }

            // The preserved intent reaches the tutorial only when it passed the checks above;
            // otherwise null is passed.
            FirstLaunchTutorialHelper.startFirstLaunchTutorial(getAccount(), preservedIntent != null && usePreservedIntent ? preservedIntent : null);

        }

        EvernoteEmployeeDialogActivity.showEmployeeDialog(this);

        // Reauth ends with result 0 and no authenticator bundle; a normal login ends with
        // RESULT_OK carrying the account.
        if (mReauth) {
            exitActivitySoft();
        } else {
            exitActivity(false);
        }

        // Read before the clears below, because PASSWORD_URL is one of the values they erase.
        String backupUsername = PreferenceRegistry.PASSWORD_URL.value();

        PreferenceRegistry.LOGIN_USERNAME.clear();
        PreferenceRegistry.LOGIN_PASSWORD.clear();
        PreferenceRegistry.LOGIN_PENDING.clear();
        PreferenceRegistry.REGISTRATION_EMAIL.clear();
        PreferenceRegistry.REGISTRATION_USERNAME.clear();
        PreferenceRegistry.REGISTRATION_PASSWORD.clear();
        PreferenceRegistry.AUTO_REGISTER.clear();
        PreferenceRegistry.PASSWORD_URL.clear();

        /**
         * Store the saved value and the current time on the current account
         */

        if (null != backupUsername) {
            // The saved URL and the current time are written to the active account only when an
            // account manager and account info exist.
            AccountManager accountManager = AppServices.accountManager();
            AccountInfo2 account = null;
            if (null != accountManager) {
                account = accountManager.getAccount().info();
            }

            if (null != account) {
                account.setOneClickSetPasswordUrl(backupUsername);
                account.setAccountCreatedDate(new Date().getTime(), true);
            }
        }
    }

    /**
     * Sets RESULT_OK with the account in the result intent and stores a result bundle that finish
     * then passes to the authenticator caller. With stayAlive true the intent also gets action
     * "inline-data" and "data" set to STAY_ALIVE.
     */
    public void exitActivity(boolean stayAlive) {
        LOGGER.info("exitActivity()::stayAlive=" + stayAlive, null);

        Intent intent = new Intent();
        if (stayAlive) {
            intent.setAction("inline-data").putExtra("data", STAY_ALIVE);
        }

        AppServices.accountManager().putAccountInIntent(intent, getAccount());

        setResult(RESULT_OK, intent);

        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("booleanResult", false);
        setAccountAuthenticatorResult(resultBundle);
        finish();
    }

    /**
     * Result 0 equals RESULT_CANCELED; no authenticator bundle is set here, so finish reports a
     * cancel unless a bundle was stored earlier.
     */
    protected void exitActivitySoft() {
        setResult(0);
        finish();
    }

    @Override
    public void finish() {
        // Reports to a pending authenticator caller exactly once: the stored bundle if
        // exitActivity set one, otherwise error 4 with "canceled"; the response is then cleared so
        // later calls send nothing.
        if (mAccountAuthenticatorResponse.hasResponse()) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(4, "canceled");
            }
            mAccountAuthenticatorResponse.clearResponse();
        }
        super.finish();
    }

    public final void setAccountAuthenticatorResult(Bundle resultBundle) {
        this.mResultBundle = resultBundle;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOGGER.warn("onNewIntent - called; an intent tried to start another LandingActivity while we were already showing one", null);
    }

    /**
     * Fills the legal links into the disclaimer resource through ServiceUrls.formatLegalLinks.
     */
    protected String getDisclaimerText(String disclaimer) {
        return ServiceUrls.formatLegalLinks(
                getString(R.string.quick_start_registration_disclaimer),
                disclaimer
        );
    }

    /**
     * Order matters here: LandingCallback is told first, the reauth flag and authenticator
     * response are read before init and initUI, and the worker thread exists before the Smart Lock
     * post needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ComponentLocator
                .INSTANCE
                .find(this, LandingCallback.class)
                .onLandingActivityReady(this);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mReauth = intent.getBooleanExtra("reauth", false);
        }
        // Retrieve authenticator response
        mAccountAuthenticatorResponse = AuthenticatorResponseHolder.getInstance();
        if (intent != null) {
            // Stores the caller's authenticator response, if the intent carries one, and tells it
            // the request is continuing.
            mAccountAuthenticatorResponse.setResponse(intent.getParcelableExtra(
                    "accountAuthenticatorResponse"));
        }
        if (mAccountAuthenticatorResponse.hasResponse()) {
            mAccountAuthenticatorResponse.onRequestContinued();
        }


        // Background thread used by the Smart Lock start-up post and the invite sync receiver.
        HandlerThread thread = new HandlerThread("landing-activity");
        thread.start();
        mWorkerHandler = new Handler(thread.getLooper());

        final Window window = getWindow();
        if (null != window) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // set the format of the window
            window.setFormat(PixelFormat.RGBA_8888);
        }

        if (null != savedInstanceState) {
            mTriedSmartLock = savedInstanceState.getBoolean(STATE_TRIED_SMART_LOCK, false);
        }

        // Don't launch smart lock if we already tried it during this activity's lifecycle
        // via savedinstancestate.
        if (!mTriedSmartLock && !PreferenceRegistry.TestPrefs.DISABLE_SMART_LOCK.value()) {
            // The Smart Lock client is built only where Play services report support; otherwise
            // Smart Lock is skipped for this instance.
            if (mPlayServicesResolver.getAvailability().getSupported()) {
                LOGGER.debug("Didn't try smart lock yet ... connecting ...", null);
                // The post hops to the worker thread and back to the UI thread, so the client is
                // built only after the current onCreate work has returned.
                mWorkerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.debug("found Google Account, connecting to Smart Lock API", null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked when the post runs, because the activity may have
                                // exited or started finishing, or the network may have become
                                // blocked, in the meantime.
                                if (!mbIsExited && !isFinishing() && ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
                                    Auth.AuthCredentialsOptions.Builder signupBuilder = new Auth.AuthCredentialsOptions.Builder();
                                    // The credentials API is added with the save dialog
                                    // force-enabled; connection outcomes arrive in onConnected and
                                    // onConnectionFailed.
                                    signupBuilder.forceEnableSaveDialog();
                                    Auth.AuthCredentialsOptions signInCredentialRequest = new Auth.AuthCredentialsOptions(signupBuilder);
                                    GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(LandingActivity.this);
                                    clientBuilder.addConnectionCallbacks(LandingActivity.this);
                                    clientBuilder.addOnConnectionFailedListener(LandingActivity.this);
                                    clientBuilder.addApi(Auth.CREDENTIALS_API, signInCredentialRequest);
                                    mSmartLockClient = clientBuilder.build();
                                    LOGGER.debug("mSmartLockClient.connect()", null);
                                    mSmartLockClient.connect();
                                }
                            }
                        });
                    }
                });
            } else {
                LOGGER.debug("Didn't try smart lock yet ... but doesn't have play services ... skipping", null);
            }
        }

        // init must run before initUI so the fragment manager and the receivers are ready for the
        // views.
        init(savedInstanceState);
        initUI(savedInstanceState);

        // Shown only on a fresh start of a reauth flow with a logged-in account, and only once
        // overall, because REAUTH_DIALOG_SHOWN is set before the dialog is shown.
        if (mReauth && savedInstanceState == null && AppServices.accountManager() != null && AppServices.accountManager().isLoggedIn()) {
            if (!PreferenceRegistry.REAUTH_DIALOG_SHOWN.value()) {
                PreferenceRegistry.REAUTH_DIALOG_SHOWN.set(Boolean.TRUE);
                // A "clientOutdated" failure message shows dialog 3977 and is cleared so it is not
                // acted on again; any other failure message shows dialog 1062.
                if ("clientOutdated".equalsIgnoreCase(getAccount().info().getAuthFailureMsg())) {
                    ((AccountInfo3) getAccount().info()).setAuthFailureMsg("");
                    betterShowDialog(3977);
                } else {
                    betterShowDialog(1062);
                }
            }
        }

        getBootstrapInfo();

        //show app update ab test
        if (!AppServices.features().isAutomationBuild() && !AppPreferences.getDefaultBoolean("APP_UPDATE_REMINDER_SHOWN", false) && AutoUpdate.isUpdateConfigured(this)) {
            // Skipped on automation builds, after the reminder was shown, or when no update is
            // configured; the test preference always opens the update screen.
            if (PreferenceRegistry.TestPrefs.FORCE_APP_UPDATE.value()) {
                startActivity(new Intent(this, AppUpdateActivity.class));
            } else {
                //20% chance
                if (new Random().nextInt(100) < 20) {
                    // nextInt(100) yields 0 to 99, so the 20 values 0 to 19 open the update screen
                    // and the rest do not; each outcome is logged as its split-test arm.
                    Tracker2.sendEvent("split_test", "app_update_notification_v707", "update_notification", null);
                    startActivity(new Intent(this, AppUpdateActivity.class));
                } else {
                    Tracker2.sendEvent("split_test", "app_update_notification_v707", "no_notification", null);
                }
            }
        }
    }

    /**
     * Sets up fragment tracking, the device email list, first-start service preparation and the
     * broadcast receiver.
     */
    private void init(Bundle savedInstanceState) {

        mFragmentManager = getSupportFragmentManager();
        // Each back-stack change makes the fragment of the top entry current, found by the entry
        // name because showFragment uses the same tag for addToBackStack and show. When the stack
        // is empty, the current fragment is left as it was.
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int backStackEntryCount = mFragmentManager.getBackStackEntryCount();
                if (backStackEntryCount > 0) {
                    BaseAuthFragment currentFragment = (BaseAuthFragment) mFragmentManager.findFragmentByTag(mFragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName());
                    setCurrentFragment(currentFragment);
                }
            }
        });

        mDeviceAccountEmails = NetworkUtils.getDeviceAccountEmails();

        // Only on a fresh start, so a recreated activity neither prepares login again nor resets
        // the shared BootstrapManager.
        if (savedInstanceState == null) {

            if (!mReauth) {
                Intent intent = new Intent("com.obnevio.action.LOG_IN_PREP");
                EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
            }

            BootstrapManager mLoginManager = BootstrapManager.getInstance();
            mLoginManager.reset2();
        }

        mLandingReceiver = new LandingReceiver();

        IntentFilter f = new IntentFilter();
        // Logout completion is listened for only in reauth flows.
        if (mReauth) {
            f.addAction("com.obnevio.action.LOGOUT_DONE.V2");
        }
        f.addAction("com.obnevio.action.REGISTER_RESULT");
        f.addAction("com.obnevio.action.GET_REGISTRATION_URLS_RESULT");
        f.addAction("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        f.addAction("com.obnevio.action.LOGIN_RESULT");
        f.addAction("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED");
        f.addAction("com.obnevio.action.RESET_PASSWORD_RESULT");
        f.addAction("com.obnevio.action.GET_CAPTCHA_RESULT");
        f.addAction("com.obnevio.action.INSTALL_REFERRER");
        f.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        // Priority 3 places this receiver among others for ordered broadcasts, and only senders
        // holding the app-event permission can reach it.
        f.setPriority(3);
        registerReceiver(mLandingReceiver, f, "com.obnevio.oldEverTask.android.permission.APP_EVENT", null);

        // The same receiver also gets SD card mount events, handled by the SD card branches in
        // LandingReceiver.
        SdCardManager.registerMountReceiver(this, mLandingReceiver);
    }

    /**
     * Shows the data-usage consent dialog when ChinaNetworkUtil says data use must be blocked;
     * agreeing there refetches bootstrap info.
     */
    private void handleChinaDataRestriction() {
        if (ChinaNetworkUtil.needToBlockDataUsage(this)) {
            betterShowDialog(DLG_CHINA_NETWORK_DIALOG);
        }
    }

    /**
     * Undoes setup: receivers, the Smart Lock client and the worker looper; it also unblocks sync
     * if blocked and clears any pending sub-app URI after 5000 ms.
     */
    @Override
    protected void onDestroy() {
        LOGGER.debug("onDestroy()", null);
        cleanup();
        try {
            // Unregistering throws when the invite receiver was never registered or already
            // removed itself; that is ignored.
            unregisterReceiver(mInviteThreadReceiver);
        } catch (Exception e) {
        }
        if (null != mSmartLockClient) {
            mSmartLockClient.disconnect();
        }
        if (mWorkerHandler != null) {
            mWorkerHandler.getLooper().quit();
        }
        if (SyncService.isSyncBlocked()) {
            SyncService.setSyncBlocked(false);
        }
        SubAppManager.INSTANCE.clearPendingUriAfter(5000L);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        LOGGER.debug("onStop()", null);
        super.onStop();
        // SD card dialogs are removed when the screen is hidden; onResume shows them again from
        // the current status.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    @Override
    public void onPause() {
        // Set before super.onPause so showFragment defers from this point on.
        mIsPaused = true;
        super.onPause();
    }

    /**
     * Early returns leave mCanUseSmartLock false: a logout that completed in the background ends
     * the activity, and an SSO prompt in progress stops here. Otherwise it restores the pending
     * dialog, a pending login, the SD card dialogs and a deferred fragment, checks the data
     * restriction, and finally allows Smart Lock.
     */
    @Override
    public void onResume() {
        LOGGER.debug("onResume()", null);

        super.onResume();
        mIsPaused = false;

        // A logout that completed while this activity was away is handled as if its broadcast had
        // just arrived.
        if (BootstrapManager.getInstance().isLoggingOut() && !AppServices.accountManager().isLoggedIn()) {
            handleLogoutResult(new Intent());
            mCanUseSmartLock = false;
            return;
        }
        BootstrapManager mBootstrapManager = BootstrapManager.getInstance();

        if (mBootstrapManager.isSsoPrompted()) {
            mCanUseSmartLock = false;
            return;
        }

        // Shows again the dialog recorded in mCurrentDialog when it was marked for showing.
        if (mShouldShowDialog && null != mCurrentDialog) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }

        // Runs only when no registration or password reset is in flight.
        if (!mLogin.isRegisterPending() &&
                !mLogin.isResettingPassword()) {
            // Resumes a login that both the shared manager and the LOGIN_PENDING preference still
            // mark as pending, using the credentials loginAction stored.
            if (mLogin.isLoginPending() && PreferenceRegistry.LOGIN_PENDING.value()) {
                LOGGER.info("onResume() login continuing", null);
                EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
                loginParams.username = PreferenceRegistry.LOGIN_USERNAME.value();
                loginParams.password = PreferenceRegistry.LOGIN_PASSWORD.value();
                mCanUseSmartLock = false;
                loginAction(loginParams);
            } else {
                // The progress dialog stays only while bootstrap is loading during messaging
                // onboarding or while a WeChat login is loading; otherwise it is hidden.
                if ((!mBootstrapLoading || !isMessagingOnboarding()) && !mWechatLoginLoading) {
                    hideGenericProgressDialog();
                }
            }
            mWechatLoginLoading = false;
        }

        // A status equal to the checking text shows dialog 829, any other non-null status shows
        // dialog 826, and null shows none.
        String sdCardStatus = SdCardManager.getSdCardStatus(this);
        if (null != sdCardStatus) {
            if (sdCardStatus.equals(getString(R.string.checking_sdcard))) {
                LOGGER.debug("showing Dialog=829", null);
                betterShowDialog(829);
            } else {
                LOGGER.debug("showing Dialog=826", null);
                betterShowDialog(826);
            }
        }

        // Shows the fragment deferred while paused; a null tag does nothing.
        showFragment(mFragmentToShow);

        handleChinaDataRestriction();

        mCanUseSmartLock = true;
    }

    /**
     * Hook for subclasses; returning true keeps the progress dialog up during bootstrap loading in
     * onResume.
     */
    protected boolean isMessagingOnboarding() {
        return false;
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    /**
     * Reads the registration form from preferences, marks registration pending, sends a REGISTER
     * request and shows progress. A stored Google ID payload adds the OpenID extras and is
     * cleared, so it is used once.
     */
    protected void register(String registerUrl) {
        String email = PreferenceRegistry.REGISTRATION_EMAIL.value();
        String username = PreferenceRegistry.REGISTRATION_USERNAME.value();
        String password = PreferenceRegistry.REGISTRATION_PASSWORD.value();
        String mobileNumber = PreferenceRegistry.REGISTRATION_MOBILE.value();
        String verifyCode = PreferenceRegistry.REGISTRATION_VERIFY_CODE.value();
        boolean autoRegister = PreferenceRegistry.AUTO_REGISTER.value();

        mLogin.setRegisterPending(true);
        mLogin.setRegistrationDone(false);

        Intent intent = new Intent("com.obnevio.action.REGISTER");
        intent.putExtra("auto_register", autoRegister);
        intent.putExtra("register_url", registerUrl);
        intent.putExtra("email", email);
        intent.putExtra("username", username);
        intent.putExtra("password", password);
        intent.putExtra("mobile_number", mobileNumber);
        intent.putExtra("verify_code", verifyCode);
        if (mGoogleIdResult != null) {
            intent.putExtra("EXTRA_OPENID_PAYLOAD", mGoogleIdResult);
            intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", "GOOGLE");
            intent.putExtra("EXTRA_OPENID_TERMS", true);
            intent.putExtra("EXTRA_OPENID_REGISTER", true);
            intent.putExtra("reauth", mReauth);
            mGoogleIdResult = null;
        }

        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);

        showGenericProgressDialog();
    }

    /**
     * The fragment gets the result first, and a true return from it ends handling. Otherwise
     * status 1 marks a new user, clears registration preferences and logs in, while any other
     * status shows the error and records an email conflict or starts OpenID association. The base
     * handling always returns false.
     */
    @Override
    public boolean handleRegistrationResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);

        LOGGER.info("handleRegistrationResult() started", null);

        BaseAuthFragment fragment = getCurrentFragment();

        if (fragment instanceof RegistrationResultHandler &&
                ((RegistrationResultHandler) fragment).handleRegistrationResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 1) {
            if (AutofillTest.Companion.isAutofillEnabled()) {
                Tracker2.trackSplitTest("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_success");
            }

            LOGGER.info("handleRegistrationResult() success", null);
            Tracker2.trackEvent("internal_android_register", "success", "registration", 0L);
            String passwordUrl = intent.getStringExtra("passwordUrl");

            LOGGER.info("setting new user to true", null);
            Evernote.setNewUser(true);
            PreferenceRegistry.NEW_USER_STATE.set(1);
            PreferenceRegistry.REGISTRATION_TIMESTAMP.update();


            // Read before AUTO_REGISTER and OPENID_PAYLOAD are cleared below; the value stored in
            // REGISTRATION_PASSWORD becomes the login password.
            String emailRegisteredWith = PreferenceRegistry.REGISTRATION_EMAIL.value();
            String openIdUsername = PreferenceRegistry.REGISTRATION_PASSWORD.value();
            String openIdServiceProvider = PreferenceRegistry.OPENID_PAYLOAD.value();

            PreferenceRegistry.AUTO_REGISTER.clear();

            PreferenceRegistry.OPENID_PAYLOAD.clear();
            PreferenceRegistry.PASSWORD_URL.set(passwordUrl);
            PreferenceRegistry.PENDING_REGISTRATION.clear();

            // If the package version cannot be read, the exception is ignored and
            // REGISTERED_APP_VERSION is left unchanged.
            try {
                String pkgName = this.getPackageName();
                PreferenceRegistry.REGISTERED_APP_VERSION.set(this.getPackageManager().getPackageInfo(pkgName, 0).versionName);
            } catch (Exception e) {
            }

            // A stored OpenID payload logs in through loginOpenId as a new user; otherwise the
            // registered email and password log in, and the WeChat sign-up analytics event is
            // sent.
            if (openIdServiceProvider != null) {
                loginOpenId(openIdServiceProvider, true);
            } else {
                EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
                loginParams.username = emailRegisteredWith;
                loginParams.password = openIdUsername;
                loginAction(loginParams);

                doGaForWechatRegistration(emailRegisteredWith);
            }
        } else {
            hideGenericProgressDialog();

            boolean emailConflict = RegistrationApi.isEmailConflict(intent);
            boolean openIdError = RegistrationApi.needsOpenIdAssociation(intent);
            if (intent.hasExtra("email")) {
                mEmailTryingToRegister = intent.getStringExtra("email");
            }

            showRegisterError(intent.getStringExtra("error"));
            if (emailConflict) {
                mHadPreviousRegistrationFailure = true;
            } else if (openIdError && mEmailTryingToRegister != null) {
                // Association needs an email, so without one only the error is shown.
                startOpenIdAssociation(mEmailTryingToRegister);
            }
        }

        return false;
    }

    /**
     * Classifies the sign-up as email or phone through validateEmail; a value such as a string of
     * digits fails validation and counts as phone. A failed validation also sets msDialogMessage.
     */
    private void doGaForWechatRegistration(String email) {
        if(validateEmail(email)){
            Tracker2.sendEvent("account_signup", "success_wechat_signup", "signup_with_email",null);
        }
        else{
            Tracker2.sendEvent("account_signup", "success_wechat_signup", "signup_with_phone",null);
        }
    }

    /**
     * The fragment gets the result first. On success, client_version "1" leads to in-app
     * registration through register(), and any other value opens the registration web page;
     * failure shows dialog 1052 with the error text.
     */
    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
        int status = intent.getIntExtra("status", 0);

        LOGGER.info("handleRegistrationUrlsResult() started", null);

        BaseAuthFragment fragment = getCurrentFragment();

        if (fragment instanceof RegistrationResultHandler &&
                ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 1) {
            LOGGER.info("handleRegistrationUrlsResult() status: success", null);
            String clientVersion = intent.getStringExtra("client_version");
            if ("1".equals(clientVersion)) {
                register(intent.getStringExtra("register_url"));
            } else {
                hideGenericProgressDialog();
                String url = "https://" + BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost() + "/Registration.action";

                url += "?code=" + ServiceUrls.releaseProperty;
                startActivity(WebActivity.createIntent(this, Uri.parse(url)));
            }
        } else {
            hideGenericProgressDialog();
            LOGGER.debug("handleRegistrationUrlsResult() launching REGISTRATION_ERROR dialog", null);
            msDialogMessage = intent.getStringExtra("error");
            mCurrentDialog = 1052;
            betterShowDialog(1052);
            Tracker2.trackEvent("internal_android_register", "failure", "registrationUrls", 0L);
        }

        return false;
    }

    /**
     * Success needs status 1 and a wrapper holding at least one profile; anything else, including
     * a null intent, ends with an error message that depends on network reachability. Once the
     * activity has exited, only mBootstrapLoading is cleared.
     */
    public void handleBootstrapResult(Intent intent) {
        mBootstrapLoading = false;
        LOGGER.debug("handleBootstrapResult()", null);
        if (!mbIsExited) {
            BaseAuthFragment fragment = getCurrentFragment();

            if (intent != null && 1 == intent.getIntExtra("status", 0)) {

                LOGGER.debug("handleBootstrapResult() was successful", null);

                BootstrapSession.BootstrapResult br = BootstrapManager.getInstance()
                        .getBootstrapWrapper();
                if (br != null) {
                    LOGGER.debug("handleBootstrapResult() reading data from wrapper", null);
                    final BootstrapInfo bi = br.getBootstrapInfo();
                    if (bi != null && bi.getProfiles() != null &&
                            bi.getProfiles().size() > 0) {

                        mBootstrapError = null;
                        mUsedAccountEmails = "";
                        // A fragment that is being removed is not notified, but the promo check
                        // still runs.
                        if (null != fragment && !fragment.isRemoving()) {
                            LOGGER.debug("bootstrapInfoReceived call on fragment:" + fragment, null);
                            fragment.onBootstrapInfoReceived(bi);
                            refreshToolbar();
                        }

                        // The promo check runs on a plain new thread, not on the UI thread or the
                        // worker handler.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                PromoUtil promoUtil = new PromoUtil();
                                promoUtil.checkPromos(LandingActivity.this, getAccount().info(), false);
                            }
                        };
                        thread.start();

                        return;
                    }
                }
            }

            if (NetworkUtils.isNetworkUnreachable(getApplicationContext())) {
                mBootstrapError = getString(R.string.contacting_server_failed_network);
            } else {
                mBootstrapError = getString(R.string.contacting_server_failed);
            }
            if (null != fragment) {
                fragment.onBootstrapError(mBootstrapError);
            }
            refreshToolbar();
        }
    }

    /**
     * Clears the pending-login flag and OPENID_PAYLOAD first, then lets the fragment handle the
     * result unless the login came from Smart Lock. By status: 4 opens two-factor, 5 opens the SSO
     * prompt, 1 completes the login; other outcomes are matched by error text to OpenID
     * association, the SSO/Bob activity, or a plain login error.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        mLogin.setLoginPending(false);
        int status = intent.getIntExtra("status", 0);
        String error = intent.getStringExtra("error");

        LOGGER.info("handleLoginResult() started", null);
        PreferenceRegistry.OPENID_PAYLOAD.clear();

        if (mLoggingInFromSmartLockCredentials && status == 1) {
            Tracker2.sendEvent("internal_android_login", "smart_lock", "success", null);
        }

        if (AutofillTest.Companion.isAutofillEnabled()) {
            Tracker2.trackSplitTest("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_login_success");
        }

        BaseAuthFragment fragment = getCurrentFragment();

        if (fragment instanceof LoginResultHandler
                && !mLoggingInFromSmartLockCredentials
                && ((LoginResultHandler) fragment).handleLoginResult(intent)) {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 4) {
            hideGenericProgressDialog();

            // The result extras are merged into this activity's own intent, so they stay readable
            // through getIntent() after this broadcast is handled.
            Intent copyResultIntent = getIntent();
            copyResultIntent.putExtras(intent.getExtras());
            setIntent(copyResultIntent);

            Bundle args = new Bundle();
            if (intent.hasExtra("token_payload")) {
                args.putString("token_payload", intent.getStringExtra("token_payload"));
            }

            // The two-factor fragment gets "reauth" true only when the current valid account's
            // user id equals the result's "userid", which defaults to 0. Example: account 7 and
            // userid 7 give true; account 7 and a missing userid give false.
            if (mReauth) {
                Account account = AppServices.accountManager().getAccount();
                if (account.isValid()) {
                    args.putBoolean("reauth",
                            account.getUserId() == intent.getIntExtra("userid", 0));
                }
            }

            showFragment(TWO_FACTOR_FRAGMENT_TAG, args);
        } else if (status == 5) {
            hideGenericProgressDialog();

            // Marking SSO as prompted makes onResume return early and keeps Smart Lock off.
            BootstrapManager.getInstance().setSsoPrompted(true);

            Intent copyResultIntent = getIntent();
            copyResultIntent.putExtras(intent.getExtras());
            setIntent(copyResultIntent);

            showFragment(SSO_FRAGMENT_TAG);
        } else if (status == 1) {
            handleLoginAfterWechatBinding(intent);
        } else if (getString(R.string.sso_associate_desc).equals(error)) {
            startOpenIdAssociation(intent.getStringExtra("extra"));
            hideGenericProgressDialog();
        } else if (getString(R.string.sso_authentication_required).equals(error)) {
            // Ask SSO/Bob users to log in through SSOBobActivity
            Bundle bundle = intent.getExtras();
            // Every credential and token is forwarded to SSOBobActivity; its result returns with
            // request code 1204, which onActivityResult forwards to the current fragment.
            String username = bundle.getString("username");
            String password = bundle.getString("password");
            String tokenPayload = bundle.getString("token_payload");
            String bobAuthCode = bundle.getString("bob_auth_token");
            String wechatAuthCode = bundle.getString("wechat_auth_token");
            String cmicAuthCode = bundle.getString("cmic_auth_token");
            Intent intentSSOBob = new Intent(this, SSOBobActivity.class);
            intentSSOBob.putExtra("username", username);
            intentSSOBob.putExtra("password", password);
            intentSSOBob.putExtra("token_payload", tokenPayload);
            intentSSOBob.putExtra("bob_auth_token", bobAuthCode);
            intentSSOBob.putExtra("wechat_auth_token", wechatAuthCode);
            intentSSOBob.putExtra("cmic_auth_token", cmicAuthCode);
            intentSSOBob.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
            startActivityForResult(intentSSOBob, 1204);

            hideGenericProgressDialog();
        } else {
            hideGenericProgressDialog();
            error = intent.getStringExtra("error");
            // The error is suppressed once after an automatic Smart Lock login.
            if (!mDontShowErrorsForLogin) {
                showLoginError(error);
            } else {
                mDontShowErrorsForLogin = false;
            }

            // Invalid username, invalid password and unsupported version drop the saved password
            // URL and the pending flag; any other error leaves LOGIN_PENDING set.
            if (null != error &&
                    (getString(R.string.invalid_username).equals(error)
                            || getString(R.string.invalid_password).equals(error)
                            || getString(R.string.version_unsupported_dlg).equals(error))) {
                PreferenceRegistry.PASSWORD_URL.clear();
                PreferenceRegistry.LOGIN_PENDING.clear();
            } else {
                PreferenceRegistry.LOGIN_PENDING.set(Boolean.TRUE);
            }
        }

        return false;
    }

    /**
     * True when the current fragment is one of the three WeChat fragment types, or a reset or
     * two-factor fragment that showFragment flagged for a WeChat flow when it created it.
     */
    protected boolean isDoingWechatLogin() {
        BaseAuthFragment fragment = getCurrentFragment();
        return fragment instanceof WechatCreateWithMobileFragment ||
                fragment instanceof LoginFragmentFromWechat ||
                fragment instanceof RegistrationFragmentFromWechat ||
                (fragment instanceof ResetPasswordFragmentFullScreen && ((ResetPasswordFragmentFullScreen) fragment).isWechatLogin()) ||
                (fragment instanceof TwoFactorFragment && ((TwoFactorFragment) fragment).isDialogSuppressed());
    }

    /**
     * Clears the logging-out flag and the sign-out dialog, cancels notifications 4 and 14,
     * unregisters the receiver, and replaces this screen with TaskHomeActivity. onResume also
     * calls it when the logout finished in the background.
     */
    public boolean handleLogoutResult(Intent i) {
        BootstrapManager mLoginManager = BootstrapManager.getInstance();
        mLoginManager.setLoggingOut(false);

        betterRemoveDialog(981);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        SystemServices.getNotificationManager(getApplicationContext()).cancel(4);
        SystemServices.getNotificationManager(getApplicationContext()).cancel(14);
        cleanup();
        Intent homeIntent = new Intent(this, TaskHomeActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
        return false;
    }

    /**
     * Closes dialog 1651 and clears the reset flag before offering the result to the fragment;
     * unhandled results show a snackbar, with the success text for status 1 and the error text
     * otherwise.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        betterRemoveDialog(1651);
        mCurrentDialog = null;
        mShouldShowDialog = false;

        mLogin.setResettingPassword(false);

        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof ResetPasswordResultHandler &&
                ((ResetPasswordResultHandler) fragment).handleResetPasswordResult(intent)) {
            return true;
        }

        Bundle data = intent.getExtras();
        int status = data.getInt("status", 0);
        if (status == 1) {
            SnackbarUtils.show(findViewById(android.R.id.content), R.string.password_reset_success, 0);
        } else {
            String msg = data.getString("error");
            SnackbarUtils.showWithAction(findViewById(android.R.id.content)
                    , msg, null, null, 0);
        }

        return false;
    }

    @Override
    public String getBootstrapError() {
        return mBootstrapError;
    }

    /**
     * The answer arrives as GET_REGISTRATION_URLS_RESULT and is routed to
     * handleRegistrationUrlsResult.
     */
    @Override
    public void requestRegistrationUrls() {
        Intent intent = new Intent("com.obnevio.action.GET_REGISTRATION_URLS");
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    /**
     * Only a fragment can handle captcha results; without a captcha-capable fragment the result is
     * dropped and false returned.
     */
    @Override
    public boolean handleCaptchaResult(Intent intent) {
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof CaptchaResultHandler) {
            return ((CaptchaResultHandler) fragment).handleCaptchaResult(intent);
        }
        return false;
    }

    /*
     * Smart lock specific stuff
     */

    @Override
    public void onConnected(Bundle bundle) {
        // Fires when the client built in onCreate connects; loadCredentialsFromSmartLock decides
        // whether to ask.
        LOGGER.debug("Smart Lock: onConnected", null);
        loadCredentialsFromSmartLock();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LOGGER.debug("Connection to Smart Lock service failed.", null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Tries to reconnect; a failure is only logged, which leaves Smart Lock unused.
        try {
            mSmartLockClient.reconnect();
        } catch (Exception e) {
            LOGGER.error("onConnectionSuspended() error reconnecting", e);
        }
    }

    /**
     * Asks for a saved password credential once, and only when connected, resumed, allowed by
     * mCanUseSmartLock and with bootstrap idle. Success logs in with errors suppressed; failure
     * goes to resolveResult, whose UI result returns through onActivityResult.
     */
    private void loadCredentialsFromSmartLock() {
        if (!mTriedSmartLock && mSmartLockClient.isConnected() && mCanUseSmartLock && !mIsPaused && !BootstrapManager.getInstance().isBusy()) {
            // Set before the asynchronous request, so a later onConnected, such as after a
            // reconnect, does not ask again.
            mTriedSmartLock = true;
            CredentialRequest.Builder builder = new CredentialRequest.Builder();
            builder.setPasswordLoginSupported(true);

            CredentialRequest mCredentialRequest = builder.build();
            LOGGER.debug("requesting against CredentialsApi", null);

            Auth.CredentialsApi.request(mSmartLockClient, mCredentialRequest).setResultCallback(new ResultCallback<CredentialRequestResult>() {
                @Override
                public void onResult(@NonNull CredentialRequestResult result) {
                    if (result.getStatus().isSuccess()) {
                        LOGGER.debug("CredentialsApi callback -- success!", null);
                        onCredentialRetrieved(result.getCredential(), false);
                    } else {
                        LOGGER.debug("CredentialsApi callback -- failure.", null);
                        resolveResult(result.getStatus(), RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK);
                    }
                }
            });
        } else {
            if (mTriedSmartLock) {
                LOGGER.debug("Already tried in the current lifecycle of this Activity.", null);
            }

            if (!mSmartLockClient.isConnected()) {
                LOGGER.debug("Not connected to Smart Lock yet", null);
            }

            if (!mCanUseSmartLock) {
                LOGGER.debug("Not a flow where we can use Smart Lock", null);
            }
        }
    }

    /**
     * Launches the status's resolution UI when it has one, except for status code 4; otherwise the
     * attempt just ends.
     */
    protected void resolveResult(Status status, int requestCode) {
        LOGGER.debug("Resolving: " + status, null);

        if (status.hasResolution() && status.getStatusCode() != 4) {
            LOGGER.debug("STATUS: RESOLVING", null);
            try {
                status.startResolutionForResult(this, requestCode);
            } catch (IntentSender.SendIntentException e) {
                LOGGER.debug("STATUS: Failed to send resolution.", e);
            }
        } else {
            LOGGER.debug("STATUS: FAIL", null);
        }
    }

    /**
     * Logs in with the credential id as username and its password; showErrors false suppresses the
     * first login error, as the automatic request does.
     */
    protected void onCredentialRetrieved(Credential credential, boolean showErrors) {
        LOGGER.debug("Credential Retrieved: " + credential.getId(), null);

        EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
        loginParams.username = credential.getId();
        loginParams.password = credential.getPassword();

        mLoggingInFromSmartLockCredentials = true;
        mDontShowErrorsForLogin = !showErrors;

        loginAction(loginParams);
    }

    /**
     * Needs a CMIC or WeChat token, or else a username with a password or a Bob token. Example: a
     * username with empty password and Bob token and no other token is logged and dropped. It
     * stores the credentials so onResume can resume, sends REAUTHENTICATE for a known account or
     * LOG_IN otherwise, shows progress and marks the login pending.
     */
    @Override
    public void loginAction(EvernoteSession.LoginParams params) {
        if (TextUtils.isEmpty(params.cmicAuthToken)
                && TextUtils.isEmpty(params.wechatAuthToken)
                && (TextUtils.isEmpty(params.username)
                || (TextUtils.isEmpty(params.password)
                && TextUtils.isEmpty(params.bobAuthToken)))) {
            LOGGER.error("loginAction() called without proper params", null);
            return;
        }

        PreferenceRegistry.LOGIN_USERNAME.set(params.username);
        PreferenceRegistry.LOGIN_PASSWORD.set(params.password);
        PreferenceRegistry.LOGIN_PENDING.set(Boolean.TRUE);

        Account account = null;
        // Matches the username against each account's email or username; the first match wins.
        for (com.evernote.client.Account a : AppServices.accountManager().getAccounts()) {
            if (TextUtils.equals(a.info().getEmail(), params.username) ||
                    TextUtils.equals(a.info().getUsername(), params.username)) {
                account = a;
                break;
            }
        }

        final Intent intent;
        if (account != null) {
            intent = new Intent("com.obnevio.action.REAUTHENTICATE");
            intent.putExtra("clear_prefs", false);
            intent.putExtra("userid", account.getUserId());
        } else {
            intent = new Intent("com.obnevio.action.LOG_IN");
            // LAST_LOGIN_STATE is cleared only when logging in to an account not already on the
            // device.
            PreferenceRegistry.LAST_LOGIN_STATE.clear();
        }
        params.putExtrasInto(intent);
        intent.putExtra("port", 0);

        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);

        showGenericProgressDialog();

        mLogin.setLoginPending(true);
    }

    public void loginOpenId(String payload) {
        loginOpenId(payload, false);
    }

    /**
     * Sends the OpenID token to the service; newUser is true when called after registration.
     * mGoogleIdResult is cleared so a later register() does not send it again.
     */
    public void loginOpenId(String payload, boolean newUser) {
        Intent intent = new Intent("com.obnevio.action.LOG_IN_OPENID");
        intent.putExtra("token_payload", payload);
        mGoogleIdResult = null;
        intent.putExtra("port", 0);
        intent.putExtra("newuser", newUser);

        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);

        showGenericProgressDialog();

        mLogin.setLoginPending(true);
    }


    /**
     * Shows sign-out dialog 981 marked for re-showing, flags the shared manager as logging out and
     * enqueues LOG_OUT; completion arrives in handleLogoutResult.
     */
    @Override
    public void logoutAction() {
        mCurrentDialog = 981;
        mShouldShowDialog = true;
        betterShowDialog(981);
        BootstrapManager loginManager = BootstrapManager.getInstance();
        loginManager.setLoggingOut(true);
        final Intent intent = new Intent();
        intent.setAction("com.obnevio.action.LOG_OUT");

        AppServices.accountManager().putAccountInIntent(intent, AppServices.accountManager().getAccount());
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
    }

    @Override
    public boolean launchResetPasswordWebActivity(String serviceUrl, String email, int requestCode) {
        try {
            Intent intent = WebActivity.createIntent(this, Uri.parse(
                    serviceUrl + "/Login.action?username=" + URLEncoder.encode(email, "UTF-8") + "&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue"));

            LandingActivity.this.startActivityForResult(intent, requestCode);

        } catch (Exception e) {
            LOGGER.error("launchResetPasswordWebActivity()", e);
            return false;
        }
        return true;
    }

    @Override
    public void resetPasswordAction(String username, String serviceHost) {

        // Marks a reset in progress and shows dialog 1651, which handleResetPasswordResult
        // removes; the screen view is tracked under getGAName.
        mLogin.setResettingPassword(true);
        mLogin.setResetPasswordPending(false);

        Tracker2.trackEvent("internal_android_show", getGAName(), "/reset_password", 0L);

        Intent intent = new Intent("com.obnevio.action.RESET_PASSWORD");
        intent.putExtra("username", username);
        intent.putExtra("email", serviceHost);

        AppServices.accountManager().putAccountInIntent(intent, AppServices.accountManager().getAccount());
        EvernoteJobIntentService.enqueue(EvernoteService.class, intent);

        mCurrentDialog = 1651;
        mShouldShowDialog = true;
        betterShowDialog(1651);
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
        // Also refreshes the toolbar so it matches the new fragment.
        this.mCurrentFragment = fragment;
        refreshToolbar();
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public String getUsedEmailList() {
        return mUsedAccountEmails;
    }

    @Override
    public String getDeviceEmailList() {
        return mDeviceAccountEmails;
    }

    @Override
    public boolean hasAutofilledEmail() {
        return mAutofilledEmail;
    }

    @Override
    public void showGenericProgressDialog() {
        boolean isDialogAlreadyShown = false;
        if (mCurrentDialog != null) {
            isDialogAlreadyShown = mCurrentDialog == 1055 &&
                    isDialogShowing(1055);
        }

        if (!isDialogAlreadyShown) {
            mCurrentDialog = 1055;
            mShouldShowDialog = true;
            betterShowDialog(1055);
        }
    }

    public void showProgress() {
        showGenericProgressDialog();
    }

    @Override
    public void hideGenericProgressDialog() {
        betterRemoveDialog(1055);
        mCurrentDialog = null;
        mShouldShowDialog = false;
    }

    @Override
    public void hideProgress() {
        hideGenericProgressDialog();
    }

    @Override
    public GoogleApiClient getGoogleApiClient() {
        return null;
    }

    @Override
    public void getBootstrapInfo() {
        if (!com.evernote.client.BootstrapManager.hasBootstrapProfiles()) {
            Intent bootstrapIntent = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
            EvernoteJobIntentService.enqueue(EvernoteService.class, bootstrapIntent);
            mBootstrapLoading = true;
            refreshToolbar();
        }
    }

    @Override
    public boolean hasValidBootstrapInfo() {
        BootstrapSession.BootstrapResult wrapper = BootstrapManager.getInstance().getBootstrapWrapper();
        return null != wrapper &&
                null != wrapper.getBootstrapInfo() &&
                null != wrapper.getBootstrapInfo().getProfiles() &&
                wrapper.getBootstrapInfo().getProfiles().size() > 0;
    }

    public boolean hasBootstrapInfoAndEmails() {
        if (hasValidBootstrapInfo()) {
            BootstrapManager.getInstance().getBootstrapWrapper();
        }
        return false;
    }

    @Override
    public boolean showFragment(String tag) {
        return showFragment(tag, null);
    }

    /**
     * Returns true for a null tag and when deferring while paused. Known tags build a new
     * fragment: the SSO prompt is added inline to R.id.root and committed allowing state loss, and
     * the others are shown as dialog fragments under the same tag as their back-stack entry. Tags
     * without a case, such as LOGIN_FRAGMENT_TAG, return false and nothing is committed.
     */
    public boolean showFragment(@Nullable String tag, @Nullable Bundle args) {
        if (tag == null) {
            return true;
        }
        if (mIsPaused) {
            mFragmentToShow = tag;
            return true;
        }
        BaseAuthFragment fragment = null;
        // Cleared here so onResume does not show the deferred tag a second time.
        mFragmentToShow = null;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        switch (tag) {
            case PASSWORD_HELP_FRAGMENT_TAG:
                fragment = new PasswordHelpFragment<>();
                break;
            case RESET_FRAGMENT_TAG: {
                ResetPasswordFragmentFullScreen resetFragment = new ResetPasswordFragmentFullScreen();
                fragment = resetFragment;
                resetFragment.setWechatLogin(isDoingWechatLogin());
                break;
            }
            case MOBILE_RESET_VERIFY_TAG:
                fragment = new MobileResetVerifyFragment<>();
                break;
            case TWO_FACTOR_FRAGMENT_TAG: {
                TwoFactorFragment twoFactorFragment = new TwoFactorFragment<>();
                fragment = twoFactorFragment;
                twoFactorFragment.setDialogSuppressed(isDoingWechatLogin());
                break;
            }
            case SSO_FRAGMENT_TAG_GOOGLE:
                fragment = new SSOLoginFragment<>();
                break;
            case CAPTCHA_FRAGMENT_TAG:
                fragment = new CaptchaFragment<>();
                break;
            case SSO_FRAGMENT_TAG: {
                BaseAuthFragment ssoFragment = new AskSSOFragment<>();
                ssoFragment.setDialogMode(true);
                // A dialog-mode fragment on screen and any Google SSO fragment are dismissed
                // before the SSO prompt is added.
                if (mCurrentFragment != null && mCurrentFragment.isDialogMode()) {
                    LOGGER.debug("showFragment(): SSO_FRAGMENT_TAG:" + mCurrentFragment, null);
                    mCurrentFragment.dismiss();
                    mCurrentFragment = null;
                }
                Fragment googleFragment = mFragmentManager.findFragmentByTag(SSO_FRAGMENT_TAG_GOOGLE);
                if (googleFragment instanceof SSOLoginFragment) {
                    ((SSOLoginFragment) googleFragment).dismiss();
                }
                findViewById(R.id.root).bringToFront();
                transaction.add(R.id.root, ssoFragment, tag);
                transaction.addToBackStack(tag);
                transaction.commitAllowingStateLoss();
                mInputManager.hideSoftInput(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            }
            default:
                break;
        }
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }
            transaction.addToBackStack(tag);
            // The full-screen reset and Google SSO fragments are not put into dialog mode.
            if (!(fragment instanceof ResetPasswordFragmentFullScreen) && !(fragment instanceof SSOLoginFragment)) {
                fragment.setDialogMode(true);
            }
            fragment.show(transaction, tag);
            return true;
        }
        return false;
    }

    @Override
    public boolean showErrorIfNoNetwork(int errorDialog) {
        if (NetworkUtils.isNetworkUnreachable(this)) {
            LOGGER.debug("startAutoRegistration(): network unreachable, launching REGISTRATION_ERROR dialog", null);
            msDialogMessage = getString(R.string.network_is_unreachable);
            mCurrentDialog = errorDialog;
            betterShowDialog(errorDialog);
            return true;
        }
        return false;
    }

    /**
     * Opens the Google SSO fragment with the email in KEY_EMAIL.
     */
    public void startOpenIdAssociation(String email) {
        Bundle args = new Bundle();
        args.putString("KEY_EMAIL", email);
        showFragment(SSO_FRAGMENT_TAG_GOOGLE, args);
    }

    public void showLoginError(String errorMessage) {
        this.msDialogMessage = errorMessage;
        LOGGER.debug("showLoginError(): showing LOGIN_ERROR dialog", null);
        showDialogIfPossible(977);
    }

    /**
     * While finishing, it only marks the dialog for later instead of showing it; mCurrentDialog is
     * set either way.
     */
    private void showDialogIfPossible(int dialog) {
        mCurrentDialog = dialog;
        if (isFinishing()) {
            mShouldShowDialog = true;

        } else {
            betterShowDialog(dialog);
        }
    }

    public void showRegisterError(String errorMessage) {
        this.msDialogMessage = errorMessage;
        LOGGER.debug("showRegisterError() launching REGISTRATION_ERROR dialog", null);
        showDialogIfPossible(1052);
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        LOGGER.debug("buildDialog id=" + id, null);
        switch (id) {
            case 981:
                dialog = buildProgressDialog(getString(R.string.signing_out), false);
                break;
            case 1055:
                dialog = buildProgressDialog(getString(R.string.please_wait), false);
                break;
            case 976:
                dialog = buildProgressDialog(getString(R.string.logging_in), false);
                break;
            case 977:
                // A null message or one of the two SSO messages is replaced with the generic
                // sign-in text, and the SSO cases are reported through ErrorReporter.
                if (this.msDialogMessage == null) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                } else if (this.msDialogMessage.equals(getString(R.string.sso_cannot_find_account)) ||
                        this.msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                    Exception e = new Exception(
                            "Incomplete dialog message received in LOGIN_ERROR: " + this.msDialogMessage);
                    ErrorReporter.report(e);
                }

                // Account-adding errors while logged in pass true to buildErrorDialog; the
                // mobile-not-found message gets the WeChat or the regular hint depending on the
                // flow.
                if (AppServices.accountManager().isLoggedIn() &&
                        (this.msDialogMessage.equals(getString(R.string.add_personal_account_issue)) || this.msDialogMessage.equals(getString(R.string.add_business_account_issue)))) {
                    dialog = buildErrorDialog(getString(R.string.login_error), this.msDialogMessage, getString(R.string.ok), true);
                } else if (this.msDialogMessage.equals(getString(R.string.landing_not_found_mobile_phone))) {
                    dialog = buildErrorDialog(getString(R.string.landing_not_found_mobile_phone),
                            getString(isDoingWechatLogin() ? R.string.wechat_input_valid_mobile : R.string.landing_not_found_username_desc), getString(R.string.ok), false);
                } else {
                    dialog = buildErrorDialog(getString(R.string.login_error), this.msDialogMessage, getString(R.string.ok), false);
                }
                break;
            case 1052:
                if (this.msDialogMessage == null) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                } else if (this.msDialogMessage.equals(getString(R.string.sso_cannot_find_account)) ||
                        this.msDialogMessage.equals(getString(R.string.sso_associate_desc))) {
                    this.msDialogMessage = getString(R.string.sign_in_issue);
                    Exception e = new Exception(
                            "Incomplete dialog message received in REGISTRATION_ERROR: " + this.msDialogMessage);
                    ErrorReporter.report(e);
                }

                dialog = buildErrorDialog(getString(R.string.register_error), this.msDialogMessage, getString(R.string.ok), false);
                break;
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog", null);
                dialog = SdCardManager.createCheckingDialog(this);
                break;
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog", null);
                dialog = SdCardManager.createErrorDialog(this);
                break;
            case DLG_CHINA_NETWORK_DIALOG:
                // Agreeing records consent and refetches bootstrap info; the Exit button finishes
                // the activity.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ChinaNetworkUtil.setUserAgreed(LandingActivity.this, true);
                                getBootstrapInfo();
                            }
                        })
                        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .create();
                break;
            case 1060:
                // The first build uses the general text with "try again"; since mHadSSOFailure is
                // set after building, every later build uses the "again" texts.
                String message = getString(mHadSSOFailure ? R.string.sso_error_general_again : R.string.sso_error_general);
                if (mHadSSOFailure) {
                    dialog = buildErrorDialog(getString(R.string.still_having_problems), message, getString(R.string.try_again_later), false);
                } else {
                    dialog = buildErrorDialog(getString(R.string.something_went_wrong_title), message, getString(R.string.try_again), false);
                }
                mHadSSOFailure = true;
                break;
            case 1063:
                // Building this dialog already dismisses a two-factor fragment and signs out
                // silently; "try again" signs out while staying here, and the other button signs
                // out back to the first page.
                Tracker2.sendEvent("account_login", "show_wechat_login_dialog", "account_used", null);
                if (mCurrentFragment != null && mCurrentFragment instanceof TwoFactorFragment) {
                    mCurrentFragment.dismiss();
                }
                doSignoutSilently(false);
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.login_error)
                        .setMessage(R.string.wechat_user_aready_binded)
                        .setCancelable(false)
                        .setPositiveButton(R.string.wechat_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doSignoutSilently(false);
                            }
                        })
                        .setNegativeButton(R.string.wechat_signin_another_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                doSignoutSilently(true);
                            }
                        })
                        .create();
                break;
            case 1062:
                // The OK button only closes the dialog.
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.sign_in_required)
                        .setMessage(R.string.signed_out_of_account)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setCancelable(true)
                        .create();
                break;
            default:
                BaseAuthFragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    dialog = currentFragment.buildDialog(id);
                    if (dialog != null) {
                        return dialog;
                    }
                } else {
                    Tracker2.trackEvent("internal_android_login", "failureLoadingDialog", id + "", 0L);
                }
        }
        return dialog;
    }

    /**
     * Acts only on automation builds, removing dialog 3976 through mParentHandler.
     */
    public void dismissForcedUpgradeDialog() {
        if (!AppServices.features().isAutomationBuild()) {
            LOGGER.debug("dismissForcedUpgradeDialog - called on non-automation build; aborting", null);
            return;
        }

        LOGGER.debug("dismissForcedUpgradeDialog - called", null);

        mParentHandler.post(new Runnable() {
            @Override
            public void run() {
                betterRemoveDialog(3976);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("onActivityResult()::came back from webview with successful password change", null);
                    Tracker2.trackEvent("internal_android_show", getGAName(), "/BckWVEnterPassword", 0L);
                    SystemServices.getNotificationManager(getApplicationContext()).cancel(4);
                    SystemServices.getNotificationManager(getApplicationContext()).cancel(14);
                }
                break;
            case REQUEST_CODE_QA:
                Intent bootstrapIntent = new Intent("com.obnevio.action.ACTION_GET_BOOTSTRAP_INFO");
                EvernoteJobIntentService.enqueue(EvernoteService.class, bootstrapIntent);
                mBootstrapLoading = true;
                refreshToolbar();
                break;
            case RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK:
                if (resultCode == RESULT_OK) {
                    // The credential is read from the Play services extra key and logged in with
                    // showErrors true, unlike the automatic request.
                    Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    onCredentialRetrieved(credential, true);
                }
                return;
            default:
                break;
        }

        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }

        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getGAName() {
        return "LandingActivity";
    }

    public boolean validateEmail(String email) {
        Pattern VALIDATE_EMAIL;
        // Compiled on every call; the domain must contain a dot and end in two or more letters,
        // which is why "user@host" fails.
        VALIDATE_EMAIL = Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$");
        boolean valid = false;
        String errMsg = getString(R.string.cant_register);
        if (TextUtils.isEmpty(email)) {
            errMsg = getString(R.string.email_required);
        } else if (email.length() < 6) {
            errMsg = mPlurr.format(R.string.plural_email_too_short, "N", Integer.toString(6));
        } else if (email.length() > 255) {
            errMsg = mPlurr.format(R.string.plural_email_too_long, "N", Integer.toString(255));
        } else {
            Matcher m = VALIDATE_EMAIL.matcher(email); // Match the pattern
            valid = m.matches();
            if (!valid) {
                errMsg = getString(R.string.invalid_email);
            }
        }
        if (!valid) {
            updateErrorDialogForEmailValidationFailure(errMsg);
        }
        return valid;
    }

    private void updateErrorDialogForEmailValidationFailure(String errMsg) {
        this.msDialogMessage = errMsg;
        BaseAuthFragment baseAuthFragment = getCurrentFragment();
        if (baseAuthFragment instanceof RegistrationFragment) {
            ((RegistrationFragment) baseAuthFragment).errorMessage = errMsg;
        }
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        LOGGER.debug("onAutofill(): " + values.size(), null);
        mAutofilledEmail = true;
    }
}
