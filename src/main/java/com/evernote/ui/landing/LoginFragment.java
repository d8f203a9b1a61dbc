/*
 * A login screen fragment. It inflates a layout chosen by a subclass and wires the sign-in,
 * reset-password, service-switch and try-again controls, and keeps sign-in disabled until
 * bootstrap info arrives. Bootstrap results come from BootstrapManager through
 * refreshBootstrapInfo, which runs on resume, on a broadcast and from onFinished, and feed
 * applyBootstrapInfo or onNotice. signIn validates the input and hands LoginParams to the host's
 * loginAction. handleLoginResult maps the returned error text to a dialog id that buildDialog can
 * build. Dialog state lives in the host's msDialogMessage, mCurrentDialog and mShouldShowDialog
 * fields, which this class and the host share.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.evernote.PreferenceRegistry;
import com.evernote.client.VersionSupport;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.TabletDetector;
import com.evernote.util.Global;
import com.obnevio.oldEverTask.R;

import app.support.AutoBackupManager;
import app.account2.BootstrapInfo;
import app.account2.ServiceConfig;
import logging.Logger2;

import java.util.Arrays;

/**
 * The generic bound makes the host activity implement the four callback interfaces that the casts
 * below rely on. setupCreateAccount and the create-account click also cast the host to
 * LandingActivityV7, so those paths need that concrete host.
 */
public abstract class LoginFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator & AutofillCallback> extends BaseAuthFragment<T> implements LoginResultHandler {
    protected static final Logger2 LOG;
    /**
     * Static, so it is shared by every instance. In this class it is only set to true, when create
     * account is tapped from a LoginFragmentFromWechat.
     */
    public static boolean wechatCreateRequested;
    protected TextView createAccountView;
    protected View createMobileEntrance;
    protected EvernoteEditText passwordView;
    /**
     * Restored from saved state under EXTRA_PREFILL_USERNAME. When non-null it takes priority over
     * every other username source in populateSuggestedUsername.
     */
    protected String prefillUsername;
    private BootstrapManager bootstrapHelper;
    /**
     * Written by PasswordTextWatcher from the field lengths. signIn checks it last and returns
     * without any dialog when it is false.
     */
    private boolean canSignIn;
    /**
     * Ignores the intent contents and just re-reads the bootstrap state. It is registered in
     * onResume and unregistered in onPause, so it only fires while the fragment is resumed.
     */
    BroadcastReceiver bootstrapReceiver;
    private View signInContainer;
    protected TextView serviceSwitchView;
    private TextView currentServiceView;
    protected TextView signInView;
    private TextView resetPasswordView;
    private TextView tryAgainView;
    private TextView errorView;
    protected TextView usernameView;


    /**
     * Set on the first password edit. After that, populateSuggestedUsername no longer overwrites
     * the username field.
     */
    protected boolean userEdited;
    /**
     * When true, the create-account link acts as a back press instead of opening a signup page.
     */
    protected boolean closeOnBack;
    protected ViewGroup rootView;
    protected TextView yxLoginMessageView;
    /**
     * When true, updateLoginMessages shows only the reset-password tip and skips the service
     * messages.
     */
    protected boolean resetPasswordMode;
    /**
     * Lets an invalid-password result offer the switch-service dialog 979 instead of the plain
     * invalid-password dialog 978.
     */
    protected boolean switchOnPasswordError;
    protected TextView resetPasswordTipView;
    /**
     * Records that the China-profile signup redirect message was shown, so signIn can track the
     * click against it.
     */
    private boolean enSignupRedirect;
    /**
     * Holds the last LAST_USERNAME preference value read. A non-null value also satisfies the "has
     * a source" part of the populate condition.
     */
    private String lastSuggestedUsername;

    static {
        Logger2 logger = new Logger2("LoginFragment", null);
        LOG = logger;
        LoginFragment.wechatCreateRequested = false;
    }
    
    public LoginFragment() {
        super();
        // Kept so onResume can ask whether a login is still pending before it removes dialog 976.
        this.bootstrapHelper = BootstrapManager.getInstance();
        this.prefillUsername = null;

        this.bootstrapReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                LoginFragment.this.refreshBootstrapInfo();
            }
        };

    }
    
    /**
     * Shows the service switch only for more than one profile: 2 profiles make it visible, while 1
     * or a null list hides it. It does nothing before bindViews has set serviceSwitchView.
     * resetSignInButton re-enables the sign-in button that onCreateView disabled.
     */
    private void applyBootstrapInfo(final BootstrapInfo bootstrapInfo) {
        LoginFragment.LOG.debug("handleBootstrapInfo", null);
        if (this.serviceSwitchView != null) {
            if (bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 1) {
                this.serviceSwitchView.setVisibility(View.VISIBLE);
            }
            else {
                this.hideServiceSwitch();
            }
            this.updateServiceLabels();
            this.resetSignInButton();
        }
    }
    
    /**
     * True only when the wrapper, the info and the profile list all exist, there are at least 2
     * profiles, and the selected profile index is 0. handleLoginResult uses it to choose the
     * switch-service dialog 979.
     */
    static boolean hasMultipleProfiles() {
        final BootstrapSession.BootstrapResult bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper();
        return bootstrapWrapper != null && bootstrapWrapper.getBootstrapInfo() != null && bootstrapWrapper.getBootstrapInfo().getProfiles() != null && bootstrapWrapper.getBootstrapInfo().getProfiles().size() > 1 && BootstrapManager.getInstance().getSelectedProfileIndex() == 0;
    }
    
    /**
     * Three outcomes: the info exists and goes to onProfileSelected; the info is missing and the
     * host reports an error, which goes to onNotice; or neither, which leaves the button in its
     * waiting state.
     */
    private void refreshBootstrapInfo() {
        if (this.activity == null) {
            LoginFragment.LOG.error("refreshBootstrap - mActivity is null; aborting", null);
            return;
        }
        final BootstrapSession.BootstrapResult bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper();
        if (bootstrapWrapper != null) {
            final BootstrapInfo bootstrapInfo = bootstrapWrapper.getBootstrapInfo();
            if (bootstrapInfo != null) {
                this.onProfileSelected(bootstrapInfo);
            }
            else if (!TextUtils.isEmpty(this.activity.getBootstrapError())) {
                this.onNotice(((BootstrapHost)this.activity).getBootstrapError());
            }
        }
        else if (!TextUtils.isEmpty(this.activity.getBootstrapError())) {
            this.onNotice(((BootstrapHost)this.activity).getBootstrapError());
        }
    }
    
    private void hideServiceSwitch() {
        this.serviceSwitchView.setVisibility(View.GONE);
    }

    /**
     * Fills the "current service" and "switch to" labels from the two fixed service names. For the
     * profile named "Evernote-China", the Chinese-service name is current and the international
     * name is the target. Otherwise the Chinese-service name is the target, and the current label
     * is the international name when the client-package hasMultipleProfiles reports true, or the
     * shorter name when it does not. The method does nothing when no profile is selected.
     */
    private void updateServiceLabels() {
        final String string = this.activity.getString(R.string.current_service);
        final String switchToFormat = this.activity.getString(R.string.switch_to);
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
            final boolean equals = "Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName());
            String s = "Evernote International";
            String s2 = "印象清单";
            if (!equals) {
                if (!com.evernote.client.BootstrapManager.hasMultipleProfiles()) {
                    s = "Evernote";
                }
                s2 = s;
                s = "印象清单";
            }
            this.currentServiceView.setText(String.format(string, s2));
            this.serviceSwitchView.setText(String.format(switchToFormat, s));
            final BootstrapSession.BootstrapResult bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper();
            // The username hint switches to the email prompt only once bootstrap info exists.
            if (bootstrapWrapper != null && bootstrapWrapper.getBootstrapInfo() != null) {
                this.usernameView.setHint(R.string.email);
            }
        }
    }

    /**
     * The mode is still passed to the superclass. The unsupported use is only reported through
     * ErrorReporter, not thrown.
     */
    public void setDialogMode(final boolean dialogMode) {
        super.setDialogMode(dialogMode);
        ErrorReporter.report(new IllegalStateException("Dialog not supported for LoginFragment"));
    }

    /**
     * Called when bootstrapping completes. It refreshes the bootstrap UI and re-evaluates the
     * create-account versus sign-in button visibility.
     */
    public void onFinished() {
        this.refreshBootstrapInfo();
        this.setupCreateAccount();
    }

    /**
     * Any id missing from the layout leaves its field null, and several methods dereference these
     * fields without checks. The sign_in_button view must exist and sit in a LinearLayout, because
     * its layout params are cast to LinearLayout.LayoutParams.
     */
    protected void bindViews(final ViewGroup rootView) {
        this.serviceSwitchView = (TextView)rootView.findViewById(R.id.landing_service_text);
        this.currentServiceView = (TextView)rootView.findViewById(R.id.current_service);
        this.signInView = (TextView)rootView.findViewById(R.id.landing_sign_in_button);
        this.resetPasswordView = (TextView)rootView.findViewById(R.id.landing_reset_password);
        this.tryAgainView = (TextView)rootView.findViewById(R.id.landing_try_again);
        this.errorView = (TextView)rootView.findViewById(R.id.landing_error);
        this.usernameView = (TextView)rootView.findViewById(R.id.landing_username);
        this.passwordView = (EvernoteEditText)rootView.findViewById(R.id.landing_login_password);
        this.createAccountView = (TextView)rootView.findViewById(R.id.create_account_view);
        this.signInContainer = rootView.findViewById(R.id.sign_in_button);
        this.createMobileEntrance = rootView.findViewById(R.id.landing_create_mobile_acount_entrance);
        final View value2 = this.signInContainer;
        LandingLayoutHelper.applyBottomMargin(value2, (LinearLayout.LayoutParams)value2.getLayoutParams(), this.getResources());

    }

    /**
     * The username is trimmed and stored in LAST_USERNAME before leaving this screen, so
     * populateSuggestedUsername can offer it again on return. In dialog mode with a logged-in
     * account, a lost auth token goes to the web reset page instead of resetPassword.
     */
    protected void requestPasswordReset() {
        Tracker2.trackEvent("account", "login_action", "request_password_reset", null);
        if (this.isDialogMode() && Global.accountManager().isLoggedIn()) {
            if (LandingAuthHelper.hasLostAuthToken()) {
                launchResetPasswordWebActivity(this.usernameView.getText().toString());
            } else {
        		PreferenceRegistry.LAST_USERNAME.set(this.usernameView.getText().toString().trim());
                resetPassword();
            }
        } else {
    		PreferenceRegistry.LAST_USERNAME.set(this.usernameView.getText().toString().trim());
            ((AuthFlowHost)this.activity).showFragment("RESET_FRAGMENT_TAG");
        }
    }

    /**
     * onCreateView inflates this layout, so it must contain every id that bindViews looks up.
     */
    protected abstract int getLayoutId();

    public int getDialogId() {
        return 975;
    }
    
    protected void setCanSignIn(final boolean canSignIn) {
        this.canSignIn = canSignIn;
    }
    
    /**
     * Returned raw: not trimmed or lowercased, unlike getUsername. It returns an empty string when
     * the view was never bound.
     */
    @NonNull
    public String getPassword() {
        final EvernoteEditText passwordView = this.passwordView;
        if (passwordView != null) {
            return passwordView.getText().toString();
        }
        LoginFragment.LOG.error("getPassword - mEditTextPassword is null; returning blank string", null);
        return "";
    }
    
    @NonNull
    public String getUsername() {
        final TextView usernameView = this.usernameView;
        if (usernameView != null) {
            final CharSequence text = usernameView.getText();
            if (text != null) {
                return text.toString().toLowerCase().trim();
            }
        }
        else {
            LoginFragment.LOG.error("getUsername - mEditTextUserName is null; returning blank string", null);
        }
        return "";
    }
    
    /**
     * Restores the idle state that onNotice replaces: sign-in enabled, reset link shown, error and
     * retry hidden. It then re-offers a username.
     */
    protected void resetSignInButton() {
        this.signInView.setEnabled(true);
        this.signInView.setText(R.string.sign_in);
        this.resetPasswordView.setVisibility(View.VISIBLE);
        this.errorView.setVisibility(View.GONE);
        this.tryAgainView.setVisibility(View.GONE);
        this.populateSuggestedUsername();
    }
    
    /**
     * yxLoginMessageView is not assigned in bindViews, so a subclass must set it before this runs.
     * Three cases: when only the YX login is shown, the entrance message replaces the switch text
     * and drops its click handler; when EN login is the only option, the YX or EN view message is
     * shown depending on whether the profile is the China profile; otherwise the message is
     * hidden.
     */
    protected void updateLoginMessages() {
        this.updateResetPasswordTip();
        if (this.resetPasswordMode) {
            return;
        }
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() == null) {
            return;
        }
        final ServiceConfig settings = BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings();
        final String localize = com.evernote.client.BootstrapManager.localize(settings.getYXLoginENEntranceMsg());
        final String localize2 = com.evernote.client.BootstrapManager.localize(settings.getYXLoginViewMsg());
        final String localize3 = com.evernote.client.BootstrapManager.localize(settings.getENLoginViewMsg());
        final ServiceConfig settings2 = BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings();
        if (!settings2.isIsShowENLogin() && settings2.isIsShowYXLogin()) {
            if (!TextUtils.isEmpty(localize)) {
                this.serviceSwitchView.setVisibility(View.VISIBLE);
                this.serviceSwitchView.setText(localize);
                this.serviceSwitchView.setOnClickListener((View.OnClickListener)null);
            }
            else {
                this.hideServiceSwitch();
            }
        }
        else if (BootstrapManager.getInstance().isEnLoginOnly()) {
            final boolean chinaProfile = BootstrapManager.getInstance().isChinaProfile();
            String text;
            if (chinaProfile) {
                text = localize2;
            }
            else {
                text = localize3;
            }
            if (!TextUtils.isEmpty(text)) {
                this.yxLoginMessageView.setText(text);
                this.yxLoginMessageView.setVisibility(View.VISIBLE);
                if (chinaProfile) {
                    // Tracking and the redirect flag change only while the fragment is visible, so
                    // a hidden refresh neither logs nor flips enSignupRedirect.
                    if (this.isVisible()) {
                        Tracker2.trackEventWithValue("account_login", "show_yx_login_message", "en_signup_redirect", 1L);
                        this.enSignupRedirect = true;
                    }
                }
                else if (this.isVisible()) {
                    Tracker2.trackEventWithValue("login_en", "show_yx_login_message", "show_en_login_tos_message", 1L);
                    this.enSignupRedirect = false;
                }
            }
            else {
                this.yxLoginMessageView.setVisibility(View.GONE);
            }
        }
        else {
            this.yxLoginMessageView.setVisibility(View.GONE);
        }
        // Applied on every path past the early returns, whatever branch set the visibility.
        this.yxLoginMessageView.setTextColor(this.getResources().getColor(R.color.gray_a6));
    }
    
    public void populateSuggestedUsername() {
        if (this.activity == null) {
            LoginFragment.LOG.error("populateSuggestedUsername - mActivity is null; aborting", null);
            return;
        }
        if (!this.activity.isFinishing() & !this.userEdited & ((BootstrapHost)this.activity).hasValidBootstrapInfo() & (this.prefillUsername != null || !TextUtils.isEmpty(((BootstrapHost)this.activity).getUsedEmailList()) || this.lastSuggestedUsername != null)) {
            Tracker2.trackEventWithValue("internal_android_show", "PopulateSignInEmail", null, 0);
            // Re-read before the choice below, so a stored preference beats the used-email list.
            this.lastSuggestedUsername = PreferenceRegistry.LAST_USERNAME.value();
            String lastSuggestedUsername;
            if (this.prefillUsername != null) {
                lastSuggestedUsername = this.prefillUsername;
            }
            else if (this.lastSuggestedUsername != null) {
                lastSuggestedUsername = this.lastSuggestedUsername;
            }
            else {
                lastSuggestedUsername = TextUtils.split(((BootstrapHost)this.activity).getUsedEmailList(), ",")[0];
            }
            this.usernameView.setText(lastSuggestedUsername);
            // Posted to the view's queue so it runs after the text is set and laid out. Focus
            // moves to the password field only if a username actually landed.
            this.passwordView.post((Runnable)new Runnable() {
                @Override
                public void run() {
                    if (LoginFragment.this.usernameView != null && !TextUtils.isEmpty(LoginFragment.this.usernameView.getText())) {
                        LoginFragment.this.passwordView.requestFocus();
                    }
                }
            });
        }
    }
    
    /**
     * The OPENID_GOOGLE feature flag picks one entry point. When it is on, the external sign-in
     * container is shown and the host initialises its button, and the create-account link is
     * hidden. When it is off, the reverse applies.
     */
    public void setupCreateAccount() {
        final boolean checkFeature = Global.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OPENID_GOOGLE, this.getAccount());
        final View signInContainer = this.signInContainer;
        if (signInContainer != null) {
            int visibility;
            if (checkFeature) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            signInContainer.setVisibility(visibility);
            if (checkFeature) {
                ((LandingActivityV7)this.activity).initGoogleSignInButton(this.signInContainer, 1202);
            }
        }
        if (this.createAccountView != null) {
            int visibility;
            if (checkFeature) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
            this.createAccountView.setVisibility(visibility);

            // The listener is replaced on each call, so repeated calls from onFinished and
            // onFragmentReady don't stack handlers.
            this.createAccountView.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                public void onClick(final View view) {
                    if (LoginFragment.this.closeOnBack) {
                        LoginFragment.this.getHostActivity().onBackPressed();
                    }
                    else if (LoginFragment.this instanceof LoginFragmentFromWechat) {
                        LoginFragment.wechatCreateRequested = true;
                        ((AuthPageNavigator)LoginFragment.this.activity).showWechatCreateWithMobilePage();
                        Tracker2.trackEvent("account_login", "wechat_login", "switch_to_signup_page", null);
                    }
                    else {
                        ((LandingActivityV7)LoginFragment.this.activity).showRegistrationPage(false);
                    }
                }
            });
        }
    }
    
    /**
     * In reset mode the tip replaces the login message, so yxLoginMessageView must be non-null
     * when resetPasswordMode is true.
     */
    protected void updateResetPasswordTip() {
        if (this.resetPasswordTipView == null) {
            return;
        }
        if (this.resetPasswordMode) {
            this.yxLoginMessageView.setVisibility(View.GONE);
            this.resetPasswordTipView.setVisibility(View.VISIBLE);
            this.resetPasswordTipView.setTextColor(this.getResources().getColor(R.color.login_reset_password_color));
            this.resetPasswordTipView.setText(this.activity.getString(R.string.login_reset_password_tip));
        }
        else {
            this.resetPasswordTipView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The checks run in a fixed order, and each failure returns before login: network, supported
     * app version, username format, password format, then the canSignIn length gate. Only after
     * all of them is dialog 976 recorded and the host's loginAction called.
     */
    protected void signIn() {
        LoginFragment.LOG.debug("signIn()", null);
        if (this.enSignupRedirect) {
            Tracker2.trackEventWithValue("account_login", "click_btn_yx_login", "en_signup_redirect", 1L);
        }
        // The host is asked to show dialog 977 itself when there is no network. A true result
        // means the dialog was handled and sign-in stops.
        if (((AuthFlowHost)this.activity).showErrorIfNoNetwork(977)) {
            LoginFragment.LOG.debug("signIn(): No network, showing LOGIN_ERROR dialog", null);
            return;
        }
        final boolean lastSupportedResult = VersionSupport.lastSupportedResult();
        final int checkAndShowUnsupportedVersionDialog;
        // An unsupported version shows dialog 3976 and flags it for re-showing, before any input
        // is checked.
        if (!lastSupportedResult) {
            LoginFragment.LOG.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null);
            this.activity.betterShowDialog(3976);
            this.activity.mShouldShowDialog = true;
            checkAndShowUnsupportedVersionDialog = 1;
        } else {
            checkAndShowUnsupportedVersionDialog = 0;
        }
        if (checkAndShowUnsupportedVersionDialog != 0) {
            return;
        }
        final String username = this.getUsername();

        boolean validUsername = false;
        // 1: valid, 2: invalid username, 3: invalid email
        switch (NetworkUtils.checkUsername(username)) {
            case 2: {
                this.activity.msDialogMessage = this.activity.getString(R.string.invalid_username);
                break;
            }
            case 3: {
                //invalid email
                this.activity.msDialogMessage = this.activity.getString(R.string.invalid_email);
                break;
            }
            case 1: {
                validUsername = true;
                break;
            }
            default:
                break;
        }

        // The message built from a code 2 result reads as the invalid-username text, a space, then
        // the try-again text. A code outside 1 to 3 keeps whatever msDialogMessage already held.
        if (!validUsername) {
            LoginFragment.LOG.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            this.activity.msDialogMessage = (this.activity.msDialogMessage + " " + this.activity.getString(R.string.please_try_again));
            this.activity.mCurrentDialog = 977;
            this.activity.betterShowDialog(977);
            this.usernameView.requestFocus();
            return;
        }
        final String password = this.getPassword();

        // Any result other than 1 is treated as invalid and returns focus to the password field.
        if (NetworkUtils.checkPassword(password, password) != 1) {
            //invalid password
            LoginFragment.LOG.debug("signIn(): Invalid password, showing LOGIN_ERROR dialog", null);
            this.activity.msDialogMessage = this.activity.getString(R.string.invalid_password);
            final T activity = this.activity;
            activity.msDialogMessage = activity.msDialogMessage + " " + this.activity.getString(R.string.please_try_again);
            this.activity.mCurrentDialog = 977;
            this.activity.betterShowDialog(977);
            this.passwordView.requestFocus();
            return;
        }
        // Returns with no dialog when PasswordTextWatcher last found the lengths out of range, for
        // example a 5-character password.
        if (!this.canSignIn) {
            return;
        }
        // Dialog 976 is recorded as current before the login starts. onResume removes it when
        // no login is pending.
        this.activity.mCurrentDialog = 976;
        final EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
        loginParams.username = username;
        loginParams.password = password;
        ((AuthFlowHost)this.activity).loginAction(loginParams);

    }

    /**
     * Only flips the server choice and relabels. The bootstrap data itself is refreshed through
     * the profile-change broadcast.
     */
    protected void switchService() {
        com.evernote.client.BootstrapManager.toggleChinaServer();
        updateServiceLabels();
    }

    /**
     * Builds the dialog for an id that was set in mCurrentDialog. Ids not listed here return null.
     */
    public Dialog buildDialog(final int n) {
        switch (n) {
            case 3977:
                return LandingActivityV7.buildUpdateAppVersionDialog(this.activity);
            case 3976:
                return LandingActivityV7.buildUnsupportedVersionDialog(this.activity);
            case 978:
                // The neutral button stores the typed username and starts resetPassword, so the
                // reset flow can pick the username up.
                return (Dialog)this.activity.buildErrorNeutralActionDialog(this.activity.getString(R.string.login_error), this.activity.getString(R.string.invalid_password) + " " + this.activity.getString(R.string.please_try_again), this.activity.getString(R.string.ok), this.activity.getString(R.string.forgot_password_q), (Runnable) new Runnable() {
                    @Override
                    public void run() {
                		PreferenceRegistry.LAST_USERNAME.set(LoginFragment.this.usernameView.getText().toString().trim());
                        LoginFragment.this.resetPassword();
                    }
                });
            case 979:
                // With a selected profile, dialog 979 names the other service and offers Try again
                // or Switch. Without one, it falls back to a plain error built from
                // msDialogMessage.
                if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
                    final String switchServiceFormat = this.activity.getString(R.string.dialog_switch_service);
                    String s;
                    if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                        s = "Evernote International";
                    }
                    else {
                        s = "印象清单";
                    }
                    // The Switch action flips the service and immediately re-runs signIn with the
                    // same typed credentials.
                    return (Dialog)this.activity.buildErrorNeutralActionDialog(this.activity.getString(R.string.login_error), this.activity.msDialogMessage + " " + String.format(switchServiceFormat, new Object[]{s}), this.activity.getString(R.string.try_again), this.activity.getString(R.string.switch_btn), (Runnable) new Runnable() {
                        @Override
                        public void run() {
                            LoginFragment.this.switchService();
                            LoginFragment.this.signIn();
                        }
                    });
                }
                // This fallback rewrites msDialogMessage, falling back to the sign_in_issue text
                // when it is null.
                if (this.activity.msDialogMessage == null) {
                    this.activity.msDialogMessage = this.activity.getString(R.string.sign_in_issue);
                }
                else {
                    this.activity.msDialogMessage = this.activity.msDialogMessage + " " + this.activity.getString(R.string.please_try_again);
                }
                final String title = this.activity.getString(R.string.login_error);
                return (Dialog)this.activity.buildErrorDialog(title, this.activity.msDialogMessage, this.activity.getString(R.string.ok), false);
            case 980:
                final AlertDialog.Builder builder = new AlertDialog.Builder((Context)this.activity);
                builder.setTitle((CharSequence)this.activity.getString(R.string.login_error));
                builder.setMessage((CharSequence)this.activity.getString(R.string.invalid_auth_password_expired));
                final AlertDialog create = builder.create();
                // Button id -1 is the platform's positive button. With no selected profile the tap
                // just dismisses the dialog.
                create.setButton(-1, (CharSequence)this.activity.getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int n) {
                        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
                            final String string = LoginFragment.this.usernameView.getText().toString();
                            LoginFragment.this.launchResetPasswordWebActivity(string);
                        }
                        else {
                            create.dismiss();
                        }
                    }
                });
                create.setOnCancelListener((DialogInterface.OnCancelListener)new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialogInterface) {
                        create.dismiss();
                    }
                });
                return (Dialog)create;
            default:
                return null;
        }
    }

    /**
     * Returns false when nothing is shown: the fragment is destroyed, the host is missing, the
     * status is 1, 4 or 5, or SSO authentication is required. It returns true when a dialog was
     * shown or deferred, or when OpenID association started. Errors are matched by exact equality
     * with localized resource strings, so the sender must use the same text.
     */
    public boolean handleLoginResult(final Intent intent) {
        final int intExtra = intent.getIntExtra("status", 0);
        final String stringExtra = intent.getStringExtra("error");
        final String stringExtra2 = intent.getStringExtra("extra");
        LoginFragment.LOG.info("handleLoginStatus()::result=" + intExtra + " mesg=" + stringExtra, null);
        // The destroyed check is done under the shared lock, so a result arriving during teardown
        // is dropped.
        synchronized (this.lock) {
            if (this.destroyed) {
                return false;
            }
        }
        if (this.activity == null) {
            LoginFragment.LOG.error("handleLoginResult(): mActivity is null", null);
            return false;
        }
        // Clears the 976 record that signIn set before starting login.
        this.activity.mCurrentDialog = null;
        if (intExtra == 1 || intExtra == 4 || intExtra == 5) {
            return false;
        }
        this.activity.msDialogMessage = stringExtra;
        if (stringExtra != null) {
            if (stringExtra.equals(this.activity.getString(R.string.invalid_username))) {
                // An unknown username triggers the switch-service dialog when another profile may
                // hold the account. The WeChat subclass is excluded and gets dialog 990.
                if (hasMultipleProfiles() && !(this instanceof LoginFragmentFromWechat)) {
                    this.activity.mCurrentDialog = 979;
                    if (this.resumed) {
                        this.activity.betterShowDialog(979);
                        return true;
                    }
                    this.activity.mShouldShowDialog = true;
                }
                else {
                    if (this instanceof LoginFragmentFromWechat) {
                        Tracker2.trackEvent("account_login", "show_wechat_login_dialog", "username_not_found", null);
                        this.activity.betterShowDialog(990);
                        return true;
                    }
                    this.activity.msDialogMessage = this.activity.msDialogMessage + "," + this.activity.getString(R.string.please_try_again);
                }
            }
            else if (stringExtra.equals(this.activity.getString(R.string.invalid_password))) {
                this.passwordView.requestFocus();
                if (hasMultipleProfiles() && this.switchOnPasswordError) {
                    this.activity.mCurrentDialog = 979;
                    if (this.resumed) {
                        this.activity.betterShowDialog(979);
                        return true;
                    }
                }
                else {
                    this.activity.msDialogMessage = this.activity.msDialogMessage + " " + this.activity.getString(R.string.please_try_again);
                    this.activity.mCurrentDialog = 978;
                    if (this.resumed) {
                        this.activity.betterShowDialog(978);
                        return true;
                    }
                    this.activity.mShouldShowDialog = true;
                }
            }
            else if (stringExtra.equals(this.activity.getString(R.string.update_evernote_error_message))) {
                this.activity.mCurrentDialog = 3977;
                if (this.resumed) {
                    this.activity.betterShowDialog(3977);
                    return true;
                }
                this.activity.mShouldShowDialog = true;
            }
            else if (stringExtra.equals(this.activity.getString(R.string.version_unsupported_dlg))) {
                this.activity.mCurrentDialog = 3976;
                if (this.resumed) {
                    this.activity.betterShowDialog(3976);
                    return true;
                }
                this.activity.mShouldShowDialog = true;
            }
            else if (stringExtra.equals(this.activity.getString(R.string.invalid_auth_password_expired_non_en))) {
                this.activity.mCurrentDialog = 980;
                if (this.resumed) {
                    this.activity.betterShowDialog(980);
                    return true;
                }
                this.activity.mShouldShowDialog = true;
            }
            else {
                if (stringExtra.equals(this.activity.getString(R.string.sso_cannot_find_account))) {
                    if (TextUtils.isEmpty(stringExtra2)) {
                        this.activity.msDialogMessage = this.activity.getString(R.string.sso_cannot_find_account_generic);
                        LoginFragment.LOG.warn("buildDialog(): fallback to generic message for \"cannot find account\" dialog", null);
                    }
                    else {
                        // The error text is used as the format string, with the extra value as its
                        // argument.
                        this.activity.msDialogMessage = String.format(stringExtra, stringExtra2);
                    }
                    this.activity.mCurrentDialog = 1061;
                    if (this.resumed) {
                        this.activity.betterShowDialog(1061);
                        return true;
                    }
                    this.activity.mShouldShowDialog = true;
                    return true;
                }
                if (stringExtra.equals(this.activity.getString(R.string.sso_associate_desc)) && this.activity instanceof LandingActivityV7) {
                    ((LandingActivityV7)this.activity).startOpenIdAssociation(stringExtra2);
                    return true;
                }
                if (stringExtra.equals(this.activity.getString(R.string.sso_authentication_required))) {
                    return false;
                }
                if (this.activity.getString(R.string.username_deactivated).equals(stringExtra)) {
                    Tracker2.trackEvent("account_login", "show_wechat_login_dialog", "account_deactived", null);
                }
            }
        }
        // Any error not handled above, including a null message, reaches the generic dialog 977.
        // It is shown now if resumed, or flagged to show later.
        LoginFragment.LOG.debug("handleLoginResult(): showing LOGIN_ERROR dialog", null);
        this.activity.mCurrentDialog = 977;
        if (this.resumed) {
            this.activity.betterShowDialog(977);
        }
        else {
            this.activity.mShouldShowDialog = true;
        }
        return true;
    }

    /**
     * Request code 23123 with RESULT_OK (-1) means the password reset succeeded. The toast
     * confirms it and the stale password is cleared.
     */
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        if (n == 23123 && n2 == -1) {
            ToastUtils.showResourceAtGravity(R.string.password_reset_successful, 1, 0);
            this.passwordView.setText("");
        }
    }

    /**
     * Dialog mode is not supported here. The issue is reported, and a plain error dialog is
     * returned so the caller still gets a Dialog.
     */
    public Dialog onCreateDialog(final Bundle bundle) {
        super.onCreateDialog(bundle);
        ErrorReporter.report(new IllegalStateException("Dialog mode is not maintained for LoginFragment"));
        return new ENAlertDialogBuilder((Context)this.activity).setMessage(R.string.error).create();
    }

    /**
     * The order matters: views are bound before listeners are attached and before bootstrap info
     * is applied. Shared dialog state is reset, and sign-in is disabled with the waiting text
     * until applyBootstrapInfo re-enables it. Bootstrap data that already exists is applied
     * immediately, so no broadcast is needed.
     */
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        (this.rootView = (ViewGroup)layoutInflater.inflate(this.getLayoutId(), viewGroup, false)).setBackgroundColor(this.activity.getResources().getColor(R.color.white));
        this.bindViews(this.rootView);
        if (!AutofillTest.Companion.isAutofillEnabled()) {
            // Called with no hint values when the autofill experiment is off.
            ViewCompat.setAutofillHints(this.passwordView);
        }
        // The current-service label is kept only on tablets.
        if (!TabletDetector.isTablet()) {
            this.currentServiceView.setVisibility(View.GONE);
        }
        if (bundle != null && bundle.containsKey("EXTRA_PREFILL_USERNAME")) {
            this.prefillUsername = bundle.getString("EXTRA_PREFILL_USERNAME");
        }
        this.serviceSwitchView.setOnClickListener(this.clickListener);
        this.signInView.setOnClickListener(this.clickListener);
        this.resetPasswordView.setOnClickListener(this.clickListener);
        this.passwordView.setOnKeyListener((View.OnKeyListener)new EnterKeyListener(this));
        this.passwordView.addTextChangedListener((TextWatcher)new PasswordTextWatcher());
        this.passwordView.setOnEditorActionListener((TextView.OnEditorActionListener)new EditorActionHandler());
        this.setupCreateAccount();
        // Clears dialog state left on the shared host, so an older pending dialog is not re-shown
        // for this fragment.
        this.activity.mShouldShowDialog = false;
        this.activity.msDialogMessage = null;
        this.activity.mCurrentDialog = null;
        this.signInView.setEnabled(false);
        this.signInView.setText(R.string.waiting_for_connection);
        this.usernameView.setOnClickListener(new LoginBackClickListener(this));
        final String[] split = TextUtils.split(((BootstrapHost)this.activity).getDeviceEmailList(), ",");
        final String emailAddress = AutoBackupManager.getInstance().getEmailStore().getSavedEmail();
        if (!TextUtils.isEmpty(emailAddress) && !Arrays.asList(split).contains(emailAddress)) {
            final String[] original = Arrays.copyOf(split, split.length + 1);
            System.arraycopy(original, 0, original, 1, original.length - 1);
            original[0] = emailAddress;
        }
        final BootstrapSession.BootstrapResult bootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper();
        if (bootstrapWrapper != null) {
            final BootstrapInfo bootstrapInfo = bootstrapWrapper.getBootstrapInfo();
            if (bootstrapInfo != null) {
                this.applyBootstrapInfo(bootstrapInfo);
            }
            else if (!TextUtils.isEmpty(this.activity.getBootstrapError())) {
                this.onNotice(((BootstrapHost)this.activity).getBootstrapError());
            }
        }
        else if (!TextUtils.isEmpty(this.activity.getBootstrapError())) {
            this.onNotice(((BootstrapHost)this.activity).getBootstrapError());
        }
        if (!TextUtils.isEmpty((CharSequence)null) && !TextUtils.isEmpty((CharSequence)null)) {
            throw null;
        }
        return (View)this.rootView;
    }

    /**
     * Unregisters the receiver registered in onResume. The trimmed but not lowercased username is
     * saved for the next suggestion.
     */
    public void onPause() {
        super.onPause();
        this.activity.unregisterReceiver(this.bootstrapReceiver);
		PreferenceRegistry.LAST_USERNAME.set(this.usernameView.getText().toString().trim());
    }

    public void onResume() {
        LoginFragment.LOG.debug("onResume", null);
        super.onResume();
        // Dialog 976 is removed only when no login is pending, so it survives a pause during an
        // active login.
        if (!this.bootstrapHelper.isLoginPending()) {
            this.activity.betterRemoveDialog(976);
        }
        this.refreshBootstrapInfo();
        // Registered after the initial refresh. Later profile-selection broadcasts then re-run
        // refreshBootstrapInfo until onPause.
        this.activity.registerReceiver(this.bootstrapReceiver, new IntentFilter("com.obnevio.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        this.populateSuggestedUsername();
    }

    /**
     * Saves the normalised username under the key onCreateView reads. After recreation it becomes
     * prefillUsername and wins over other suggestions.
     */
    public void onSaveInstanceState(final Bundle bundle) {

        bundle.putString("EXTRA_PREFILL_USERNAME", this.getUsername());
        super.onSaveInstanceState(bundle);
    }

    /**
     * Puts the screen into its error state: sign-in disabled, message shown, reset link hidden. A
     * try-again control uses the shared click listener.
     */
    public void onNotice(final String s) {
        LoginFragment.LOG.debug("bootstrapErrorReceived", null);
        this.signInView.setEnabled(false);
        this.signInView.setText(R.string.no_connection_found);
        this.errorView.setText(s);
        this.errorView.setVisibility(View.VISIBLE);
        this.resetPasswordView.setVisibility(View.GONE);
        this.tryAgainView.setVisibility(View.VISIBLE);
        this.tryAgainView.setOnClickListener(this.clickListener);
    }

    public void onProfileSelected(final BootstrapInfo bootstrapInfo) {
        LoginFragment.LOG.debug("bootstrapInfoReceived", null);
        this.applyBootstrapInfo(bootstrapInfo);
    }

    public void onFragmentReady() {
        this.setupCreateAccount();
    }
    
    /**
     * Ignores the id argument and always returns the sign-in label.
     */
    public String getLocalizedString(final Context context, final int n) {
        return context.getString(R.string.sign_in_caps);
    }

    /**
     * Dispatches by view id. Try again only relabels the button and asks the host for bootstrap
     * info, and the button stays disabled until that result calls resetSignInButton or onNotice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View obj) {
            LoginFragment.LOG.debug("onClick", null);
            switch (obj.getId()) {
                case R.id.landing_reset_password: {
                    LoginFragment.this.requestPasswordReset();
                    break;
                }
                case R.id.landing_service_text: {
                    LoginFragment.this.switchService();
                    Tracker2.trackEvent("account_login", "click_switch_service", "", null);
                    break;
                }
                case R.id.landing_sign_in_button: {
                    LoginFragment.this.signIn();
                    break;
                }
                case R.id.landing_create_mobile_acount_entrance: {
                    ((AuthPageNavigator)LoginFragment.this.activity).showMobilePage();
                    Tracker2.trackEvent("account_signup", "click_create_with_tel_btn", "", null);
                    break;
                }
                case R.id.landing_try_again: {
                    LoginFragment.this.signInView.setText(R.string.waiting_for_connection);
                    ((BootstrapHost)LoginFragment.this.activity).getBootstrapInfo();
                    break;
                }
            }
        }
    };

    /**
     * Action 6 is the platform's IME_ACTION_DONE. Returning false lets the default editor handling
     * run after signIn.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener
    {
        public boolean onEditorAction(final TextView textView, final int n, final KeyEvent keyEvent) {
            switch (n) {
                case 6: {
                    LoginFragment.this.signIn();
                    return false;
                }
            }
            return false;
        }
    }

    public class PasswordTextWatcher implements TextWatcher
    {
        public void afterTextChanged(final Editable editable) {
            LoginFragment.this.userEdited = true;
            final int length = editable.length();
            if (length < 6 || length > 64) {
                LoginFragment.this.setCanSignIn(false);
                return;
            }
            final int length2 = LoginFragment.this.usernameView.getText().toString().length();
            if (length2 < 1 || length2 > 255) {
                LoginFragment.this.setCanSignIn(false);
                return;
            }
            LoginFragment.this.setCanSignIn(true);
        }

        public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        }

        public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        }
    }
}
