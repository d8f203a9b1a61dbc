/*
 * Drives the landing screen where a user types an email, username or phone number and presses
 * continue. onCreateView inflates one of two layouts, wires the inputs, disclaimers and sign-in
 * buttons, then calls refreshBootstrapState, which ends in refreshGoogleSso; onResume,
 * onProfileSelected and onFragmentReady repeat these refreshes. Continue runs signIn2, which
 * checks the input locally, shows a progress dialog, looks the account up off the main thread
 * against the bootstrap profile, and then, on the main thread, routes by login status to the
 * mobile, registration, login or SSO page or to dialog 977. Two tracking flags live in @State
 * fields that the generated state saver keeps across recreation.
 */
package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.util.AppServices;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.PasswordResetUtils;
import com.obnevio.evertask.wxapi.WechatApiHelper;
import com.obnevio.evertask.wxapi.WxApiProvider;
import com.obnevio.evertask.wxapi.ProgressHost;
import com.obnevio.oldEverTask.R;
import com.obnevio.privacy.PrivacyManager;

import channel.ChannelUtils;
import logging.Logger2;
import app.account2.BootstrapInfo;
import app.account2.IdentityInfo;
import app.account2.IdentityStatus;
import app.account2.IdentityType;
import app.account2.UserStatus;

public class BobLandingFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator & AutofillCallback>
        extends BaseAuthFragment<T> implements WxApiProvider {

    protected static final Logger2 LOG = Logger2.getLogger(BobLandingFragment.class);

    /**
     * Stays null until onCreateView runs; handleBootstrapInfo uses that as its readiness check.
     */
    private ViewGroup rootView;

    /**
     * Package-visible, unlike the other views, and read by getEmailText and signIn2; it is null
     * before onCreateView.
     */
    AggressiveAutoCompleteTextView emailInput;

    private View continueButton;

    private View signInButton;

    private View wechatSignInButton;

    private TextView disclaimerText;

    private TextView disclaimer2Text;

    private TextView reassureText;

    private TextView reassureTitle;

    /**
     * Looked up by id in onCreateView; if the inflated layout has no such view it stays null, and
     * continue is then not gated by a checkbox.
     */
    private CheckBox privacyCheckBox;

    /**
     * Fills the disclaimer with the real legal links of the selected bootstrap profile; it does
     * nothing before the view exists or while no profile is selected.
     */
    private void handleBootstrapInfo() {
        LOG.debug("handleBootstrapInfo", null);

        if (rootView == null) {
            LOG.debug("handleBootstrapInfo - not initialized yet, so returning.", null);
            return;
        }

        // A profile must be selected before its links are known; formatLegalLinks puts them into
        // the disclaimer text, and LinkMovementMethod makes the resulting HTML links tappable.
        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
            BootstrapManager.getInstance().setupBootstrapProfile();

            // Set up the disclaimer text and link
            disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
            String s = activity.getString(R.string.registration_disclaimer);
            s = ServiceUrls.formatLegalLinks(s, null);
            disclaimerText.setText(Html.fromHtml(s));
            disclaimerText.setLinkTextColor(activity.getResources().getColor(R.color.landing_link_text));
        }
    }

    /**
     * Decides which sign-in options show and sets the email hint; it is safe to run repeatedly
     * because each step sets visibility outright rather than toggling it.
     */
    private void refreshGoogleSso() {
        // With no activity only the Google step is skipped; the wechat and hint steps below still
        // run, guarded by their own view checks.
        if (activity == null) {
            LOG.debug("refreshGoogleSSO - not initialized yet, so returning.", null);
        } else if (!AppServices.features().checkFeature(FeatureAvailabilityChecker.FeatureType.OPENID_GOOGLE, getAccount())) {
            signInButton.setVisibility(View.GONE);
            disclaimerText.setVisibility(View.GONE);
        } else {
            ((LandingActivityV7) activity).initGoogleSignInButton(signInButton, 1201);
            // Counts one impression each time the Google button is set up, so repeated refreshes
            // log repeated events.
            Tracker2.trackEventWithValue("account_sso", "show_google_sso", "google_sso", 1L);

            //hide disclaimer2Text and show it depending on show or hide Privacy Change
            if (!RegVisualCleanupTest.showVisualChange()) {
                // Only with the old layout does the privacy check decide disclaimer2's visibility
                // here; with the visual change on, the visibility set in onCreateView is kept.
                if (PrivacyManager.INSTANCE.shouldShowPrivacy()) {
                    disclaimer2Text.setVisibility(View.VISIBLE);
                } else {
                    disclaimer2Text.setVisibility(View.GONE);
                }
            }
        }
        // When the layout has a wechat button, the wechat layout and the Google button are both
        // hidden; needUpdateUI only decides the extra bottom margin and the tracking event, e.g.
        // data usage blocked or no bootstrap result yet gives true.
        if (wechatSignInButton != null) {
            boolean needUpdateUI = false;
            if (ChinaNetworkUtil.isDataUsageBlocked(getAccount()) || BootstrapManager.getInstance().getBootstrapWrapper() == null) {
                needUpdateUI = true;
            }
            // rootView is set whenever wechatSignInButton is, since both come from onCreateView.
            LinearLayout wechatLayout = rootView.findViewById(R.id.landing_wechat_layout);
            wechatLayout.setVisibility(View.GONE);
            if (needUpdateUI) {
                LandingLayoutHelper.applyBottomMargin(wechatLayout,
                        (LinearLayout.LayoutParams) wechatLayout.getLayoutParams(), getResources());
            }
            signInButton.setVisibility(View.GONE);
            if (needUpdateUI) {
                Tracker2.trackEventWithExtras("account_login", "show_wechat_login_btn", "", null);
            }
            // The listener gets this fragment, so each refresh replaces the previous listener
            // instead of stacking a new one.
            wechatSignInButton.setOnClickListener(new BobWechatLoginListener(this));
        }
        if (emailInput != null) {
            // Non-China profiles accept a username as well as an email, so the hint names both.
            if (!BootstrapManager.getInstance().isChinaProfile()) {
                emailInput.setHint(R.string.email_or_username);
            } else {
                emailInput.setHint(R.string.email);
            }
        }
    }

    /**
     * Applies the bootstrap info when a result holding it exists, and in every case refreshes the
     * sign-in buttons.
     */
    private void refreshBootstrapState() {

        BootstrapSession.BootstrapResult bootstrap = BootstrapManager.getInstance().getBootstrapWrapper();
        if (bootstrap != null) {
            if (bootstrap.getBootstrapInfo() != null) {
                handleBootstrapInfo();
            } else {
                if (!TextUtils.isEmpty(((BootstrapHost)activity).getBootstrapError())) {
                    ((BootstrapHost)activity).getBootstrapError();
                }
            }
        } else {
            if (!TextUtils.isEmpty(((BootstrapHost)activity).getBootstrapError())) {
                ((BootstrapHost)activity).getBootstrapError();
            }
        }

        // Runs on every path, so buttons and hint are updated even before bootstrap info arrives.
        refreshGoogleSso();
    }

    @Override
    public ProgressHost getLandingActivity() {
        // The host must be a LandingActivity, or this cast throws ClassCastException.
        return (LandingActivity) getHostActivity();
    }

    /**
     * Posted from text-change handling elsewhere; it records the email-typed event and sets the
     * flag so the state saver keeps it.
     */
    protected final Runnable trackEmailTypeRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, RUN runnable", null);
            Tracker2.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_type_email");
            mTrackedEmailType = true;
        }
    };

    /**
     * The state saver stores both flags under these field names, so a true value survives
     * recreation.
     */
    @State
    protected boolean mTrackedEmailEdit = false;

    @State
    protected boolean mTrackedEmailType = false;

    /**
     * @return the content from the login credential edittext, if any (empty string otherwise).
     */
    public String getEmailText() {
        // Returns "" both before onCreateView and for an empty field, so callers never get null.
        return (emailInput != null && !TextUtils.isEmpty(emailInput.getText())) ? emailInput.getText().toString() : "";
    }

    /**
     * Only reacts to the continue button's id, so sharing this listener with other views has no
     * effect on them.
     */
    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.continue_button) {
                // With the checkbox present and unchecked, the tap does nothing and shows no
                // message.
                if (privacyCheckBox != null && !privacyCheckBox.isChecked()) return;

                signIn2();
                // The event fires after signIn2 returns, including when signIn2 stopped early on
                // no network or invalid input.
                if (AutofillTest.Companion.isAutofillEnabled()) {
                    Tracker2.trackEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_continue");
                }

            }
        }
    };

    /**
     * Validates input locally, then asks the bootstrap profile's service whether the account
     * exists and routes by the returned login status; it returns early without any network call
     * when there is no connection or the input is not accepted.
     */
    public void signIn2() {
        // CHECK - NETWORK CONNECTIVITY
        if (((AuthFlowHost)activity).showErrorIfNoNetwork(977)) return;

        // CHECK - VALID CREDENTIALS EENTERED
        boolean validAccount = false;
        String emailStr = getEmailText();
        // Input type 1 is accepted; 2 and 3 set the invalid-account text; any other value leaves
        // msDialogMessage as it was.
        switch (NetworkUtils.getLoginInputType(emailStr)) {
            case 1:
                validAccount = true;
                break;
            case 2:
            case 3:
                activity.msDialogMessage = activity.getString(R.string.invalid_account);
                break;
            default:
                break;
        }
        // show login error dialog if not valid username/email
        if (!validAccount) {
            LOG.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            // The retry text is appended to the current message, e.g. for type 2 it reads
            // "<invalid account>. <please try again>".
            activity.msDialogMessage = activity.msDialogMessage + ". " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            // Focus returns to the input so the user can correct it at once.
            emailInput.requestFocus();
            return;
        }

        // SHOW PROGRESS
        ((AuthFlowHost)activity).showGenericProgressDialog();

        // Uses the cached bootstrap result when one exists; otherwise it fetches bootstrap info on
        // the io scheduler and takes its first element, failing with NullPointerException when
        // that is null so the error handler below runs. The email check runs on io, and results
        // come back on the main thread because they touch views.
        final BootstrapSession.BootstrapResult bootstrapSession = BootstrapManager.getInstance().getBootstrapWrapper();
        (bootstrapSession != null ? io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleJust<>(bootstrapSession))
                : EvernoteService.getBootstrapInfo(Evernote.getAppContext(), null, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(info -> info.getFirst() != null
                        ? io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleJust<>(info.getFirst()))
                        : io.reactivex.Single.error(new NullPointerException())))
                .flatMap(bootstrapResult -> bootstrapResult.checkEmailExists(emailStr))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            LOG.debug("mOnClickListener(): R.id.continue_button: received response " + response.getLoginStatus(), null);
                            // Stays 0 unless a status needs the generic error dialog; only
                            // INVITE_PENDING and the non-virtual-phone INVALID_FORMAT case set it.
                            int errorStringId = 0;
                            switch (response.getLoginStatus()) {
                                // The four NOT_FOUND cases are tried in order and the first match
                                // wins, so an email only reaches case 4 once the phone and
                                // username checks fail.
                                case NOT_FOUND:
                                    // USE CASE 1: Mobile phone number entered is not registered on YX
                                    if (PasswordResetUtils.INSTANCE.isPhoneNotFound(response)) {
                                        ((AuthPageNavigator) activity).showMobilePage();
                                        break;
                                    }

                                    // USE CASE 2: Mobile phone number entered is not registered on YX
                                    else if (PasswordResetUtils.INSTANCE.isPhoneNotFoundTwoFactorInUse(response)) {
                                        // Dialog 983 is shown directly, without the
                                        // msDialogMessage setup that dialog 977 uses.
                                        activity.betterShowDialog(983);
                                        Tracker2.trackEventWithExtras("account_signup", "show_yx_dialog", "used_as_2fa", null);
                                        break;
                                    }

                                    // USE CASE 3: Username entered is not registered on YX
                                    else if ((response.getIdentityInfo() != null && response.getIdentityInfo().getIdentity() != null
                                            && response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_USERNAME)) {
                                        ((LandingActivity) activity).showLoginError(activity.getString(R.string.landing_not_found_username));
                                        Tracker2.trackEventWithValue("account_signup", "show_yx_dialog", "username_not_found", 1L);
                                        break;
                                    }

                                    // USE CASE 4: Email entered
                                    else {
                                        // getSelectedBootstrapProfile must be non-null here, or
                                        // reading its name throws.
                                        LOG.debug("mOnClickListener(): show Registration", null);
                                        //if this is not from china profile, try to toggle to china
                                        String profileName = BootstrapManager.getInstance().
                                                getSelectedBootstrapProfile().
                                                getName();
                                        // With the selected profile named as checked here, the
                                        // registration page opens; otherwise the server is toggled
                                        // and continue is clicked again, so signIn2 reruns the
                                        // whole lookup against the toggled profile.
                                        if (profileName.equals("Evernote-China")) {
                                            ((AuthPageNavigator) activity).showRegistrationPage(false);
                                            Tracker2.trackEventWithExtras("account_signup", "enter_yx_signup_page", "email", null);
                                        } else {
                                            com.evernote.client.BootstrapManager.toggleChinaServer();
                                            continueButton.performClick();
                                        }
                                        break;
                                    }

                                // An existing account with a password goes to the login page with
                                // passwordReset false.
                                case PASSWORD:
                                    LOG.debug("mOnClickListener(): show Login", null);
                                    routeToLoginPage(BobLandingFragment.this, response, false);
                                    break;
                                // Same route as PASSWORD but with passwordReset true.
                                case PASSWORD_RESET:
                                    LOG.error("mOnClickListener(): PASSWORD_RESET not implemented", null);
                                    routeToLoginPage(BobLandingFragment.this, response, true);
                                    break;
                                case INVITE_PENDING:
                                    LOG.error("mOnClickListener(): INVITE_PENDING not implemented", null);
                                    errorStringId = R.string.bob_sso_invite_pending;
                                    break;
                                // Hands only the typed name to SSOBobActivity, with every
                                // credential extra null and the current service host; the result
                                // comes back to the host under request code 1204.
                                case SSO: {
                                    LOG.debug("mOnClickListener(): start BoB SSO", null);
                                    // This local shadows the field so the intent and
                                    // startActivityForResult use the host activity.
                                    BetterFragmentActivity activity = BobLandingFragment.this.activity;
                                    Intent intent = new Intent(activity, SSOBobActivity.class);
                                    intent.putExtra("username", emailStr);
                                    intent.putExtra("password", (String) null);
                                    intent.putExtra("token_payload", (String) null);
                                    intent.putExtra("bob_auth_token", (String) null);
                                    intent.putExtra("wechat_auth_token", (String) null);
                                    intent.putExtra("cmic_auth_token", (String) null);
                                    intent.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
                                    activity.startActivityForResult(intent, 1204);
                                    break;
                                }
                                // A virtual-phone identity gets its own login error; any other
                                // invalid format falls through to the generic dialog below.
                                case INVALID_FORMAT:
                                    LOG.error("mOnClickListener(): returned bad error code:" + response, null);
                                    if (response.getIdentityInfo() != null && response.getIdentityInfo().getIdentity() != null
                                            && response.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {
                                        ((LandingActivity) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
                                        Tracker2.trackEventWithValue("account_login", "show_yx_dialog", "invalid_phone_number", 1L);
                                    } else {
                                        errorStringId = R.string.mobile_landing_error;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            ((AuthFlowHost)activity).hideGenericProgressDialog();
                            // A non-zero id replaces msDialogMessage with that string and shows
                            // dialog 977 with focus back on the input.
                            if (errorStringId != 0) {
                                activity.msDialogMessage = activity.getString(errorStringId);
                                activity.mCurrentDialog = 977;
                                activity.betterShowDialog(977);
                                emailInput.requestFocus();
                            }
                        }
                        ,
                        err -> {
                            // Any failure in the chain, including the NullPointerException from
                            // missing bootstrap info, lands here; dialog 977 shows with whatever
                            // msDialogMessage was last set.
                            LOG.error("mOnClickListener(): R.id.continue_button: ERROR", err);
                            // ENCOUNTERED ERROR
                            // show error dialog
                            ((AuthFlowHost)activity).hideGenericProgressDialog();
                            activity.mCurrentDialog = 977;
                            activity.betterShowDialog(977);
                            emailInput.requestFocus();
                        });

    }

    /**
     * Static so it takes the fragment as a parameter; it only reads activity from it, which must
     * be a AuthPageNavigator.
     */
    static void routeToLoginPage(BobLandingFragment bobLandingFragment, UserStatus identityResult, boolean passwordReset) {
        // Phone identities that were not found open the login page in username/phone conflict
        // mode, with the first flag true.
        if (identityResult.getIdentityInfo() != null
                && identityResult.getIdentityInfo().getIdentity() != null
                && (identityResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE
                || identityResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE)) {
            ((AuthPageNavigator) bobLandingFragment.activity).showLoginPage(true, true, false, false, passwordReset);
            Tracker2.trackEventWithExtras("account_login", "show_username_phone_conflict", "", null);
        } else {
            // identityInfo is null unless both the info and its identity exist, so the
            // getIdentity() calls below need no further null checks.
            IdentityInfo identityInfo = identityResult.getIdentityInfo() != null
                    && identityResult.getIdentityInfo().getIdentity() != null ? identityResult.getIdentityInfo() : null;
            //protect to handle error when identityInof is null
            boolean enterUsername = (identityInfo == null) || !identityInfo.getIdentity().getType().equals(IdentityType.PHONE_NUMBER);
            // For a PHONE_NUMBER identity this gives enterUsername false and enterPhone true; for
            // a missing identity it gives true and false.
            boolean enterPhone = identityInfo != null && identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER;
            ((AuthPageNavigator) bobLandingFragment.activity).showLoginPage(false, enterUsername, enterPhone, false, passwordReset);
            // A missing identity is tracked as email; types outside the three checked fall to the
            // last branch.
            if (identityInfo == null || identityInfo.getIdentity().getType() == IdentityType.EMAIL) {
                Tracker2.trackEventWithExtras("account_login", "enter_yx_login_page", "email", null);
            } else if (identityInfo.getIdentity().getType() == IdentityType.USERNAME) {
                Tracker2.trackEventWithExtras("account_login", "enter_yx_login_page", "username", null);
            } else if (identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER) {
                Tracker2.trackEventWithExtras("account_login", "enter_yx_login_page", "phone", null);
            } else {
                Tracker2.trackEventWithExtras("account_login", "enter_yx_login_page", "unkonwn", null);
            }
        }
    }

    /**
     * Builds the view tree, caches the views the refresh methods use, attaches listeners, then
     * applies the current bootstrap state; fields stay null for views the chosen layout lacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // The visual-cleanup test picks the layout; the same ids are then looked up in either one.
        int layout = RegVisualCleanupTest.showVisualChange() ? R.layout.bob_landing_visual_cleanup : R.layout.bob_landing_layout;

        // Inflate view for the Bob landing fragment
        rootView = (ViewGroup) inflater.inflate(layout, container, false);

        // Privacy agreement checkbox and linked text.
        privacyCheckBox = rootView.findViewById(R.id.privacy_checkbox);

        disclaimer2Text = rootView.findViewById(R.id.landing_disclaimer2);
        disclaimer2Text.setMovementMethod(LinkMovementMethod.getInstance());
        // For the two listed channels, privacy decides visibility and the legal text is set; other
        // channels hide the view first.
        String channel = ChannelUtils.getChannel(Evernote.getAppContext(), "android");
        if ("yx-tencentad-an".equalsIgnoreCase(channel) || "tencent-an-cn".equalsIgnoreCase(channel)) {
            if (PrivacyManager.INSTANCE.shouldShowPrivacy()) {
                disclaimer2Text.setVisibility(View.VISIBLE);
            } else {
                disclaimer2Text.setVisibility(View.GONE);
            }
            String s = activity.getString(R.string.registration_disclaimer);
            s = ServiceUrls.formatLegalLinks(s, null, false);
            disclaimer2Text.setText(Html.fromHtml(s));
            disclaimer2Text.setLinkTextColor(activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ?
                    R.color.yxcommon_day_2dbe60 : R.color.landing_link_text));
        } else {
            disclaimer2Text.setVisibility(View.GONE);
        }

        // Runs for every channel after the branch above, setting the same linked text and ending
        // with disclaimer2 visible.
        String s = activity.getString(R.string.registration_disclaimer);
        s = ServiceUrls.formatLegalLinks(s, null, false);
        disclaimer2Text.setText(Html.fromHtml(s));
        disclaimer2Text.setLinkTextColor(activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ?
                R.color.yxcommon_day_2dbe60 : R.color.landing_link_text));
        disclaimer2Text.setVisibility(View.VISIBLE);

        // Buttons
        continueButton = rootView.findViewById(R.id.continue_button);

        signInButton = rootView.findViewById(R.id.sign_in_button);
        // Applies the landing bottom margin using the button's existing LinearLayout params, so
        // its parent must be a LinearLayout or the cast fails.
        LandingLayoutHelper.applyBottomMargin(signInButton, (LinearLayout.LayoutParams) signInButton.getLayoutParams(), getResources());

        wechatSignInButton = rootView.findViewById(R.id.sign_in_with_wechat);
        // EditText views
        emailInput = rootView.findViewById(R.id.landing_email);
        
        // The delegate holds this fragment so autofill callbacks can reach its state.
        emailInput.setOnAutofillListener(new AutofillDelegate(this));
        // With the autofill test off, hints are set with no values.
        if (!AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(emailInput);
        }

        emailInput.addTextChangedListener(new AutofillTextWatcher(this));

        // Disclaimer
        disclaimerText = rootView.findViewById(R.id.landing_disclaimer);
        // Fills the format placeholders with empty strings so the disclaimer shows without links
        // until handleBootstrapInfo sets the real ones.
        disclaimerText.setText(String.format(activity.getString(R.string.registration_disclaimer),"", "", "", ""));

        reassureText = rootView.findViewById(R.id.reassure_text);
        reassureTitle = rootView.findViewById(R.id.reassure_title_open_keyboard);

        // A null id from the copy test hides the reassure text; reassureTitle still keeps its
        // layout default until the keyboard state changes.
        Integer reassureCopy = RegReassureCopyTest.getStringId();
        if (reassureCopy != null) {
            reassureText.setText(getString(reassureCopy));
            reassureTitle.setText(getString(reassureCopy));
            reassureText.setVisibility(View.VISIBLE);
        } else {
            reassureText.setVisibility(View.GONE);
        }

        // Button Listeners
        continueButton.setOnClickListener(continueClickListener);
        // The editor action listener gets this fragment so keyboard submit can use the same
        // sign-in path.
        emailInput.setOnEditorActionListener(new BobEditorActionListener(this));

        // Runs after every view above is cached, because the refresh methods dereference them.
        refreshBootstrapState();

        final View keyListenLayout = rootView;
        // The listener watches root layout changes to report keyboard visibility, which ends in
        // onSoftKeyboardStateChanged.
        keyListenLayout.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(
                this, keyListenLayout));

        // Called for its side effect; the returned value is not kept.
        WechatApiHelper.getWxApi();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies bootstrap and sign-in state each time the screen returns, since the profile
        // may have changed while it was away.
        refreshBootstrapState();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isKeyboardShown) {
        // With copy and the keyboard shown, the title shows and the text hides; with the keyboard
        // hidden, the text shows and the title hides; with no copy both hide.
        boolean hasCopy = !TextUtils.isEmpty(reassureText.getText());
        reassureText.setVisibility(isKeyboardShown || !hasCopy ? View.GONE : View.VISIBLE);
        reassureTitle.setVisibility(isKeyboardShown && hasCopy ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getDialogId() {
        // 0 means no dialog is tied to this fragment.
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only when visible and attached does it register itself as the host's current fragment
        // and show the landing content.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7)activity).setCurrentFragment(BobLandingFragment.this);
            ((LandingActivityV7)activity).showLandingContent();
        }
    }

    @Override
    public void onProfileSelected(BootstrapInfo bootstrapInfo) {
        LOG.debug("bootstrapInfoReceived", null);
        // A new profile brings new legal links and may change which sign-in buttons apply, so both
        // refreshes run.
        handleBootstrapInfo();

        refreshGoogleSso();
    }

    @Override
    public void onFragmentReady() {
        // Refreshes the sign-in buttons once the host reports the fragment ready.
        refreshGoogleSso();
    }
}
