/*
 * Runs a password reset in three steps: enter an email, enter an SMS code, then set a new
 * password. Only one step's container is visible at a time, and switchToStep chooses which.
 * submit() reads currentTag to pick the presenter call (lookupAccount, verifyCaptcha or
 * resetPassword), and the presenter answers through ResetPasswordCallbackImpl, which moves to the
 * next step or shows an error. The phone number, international flag, verification code and
 * two-factor flag are fields set by those callbacks and reused by later steps. Progress and errors
 * use the host activity's numbered dialogs from buildDialog, and the final outcome arrives as an
 * Intent in handleResetPasswordResult.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.BootstrapSession;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ErrorReporter;
import com.evernote.util.SnackbarUtils;
import com.obnevio.oldEverTask.R;
import app.account2.BootstrapProfile;
import component.ComponentLocator;
import logging.Logger2;
import app.props.BuildProperties;
import app.reset.ResetPasswordPresenter;
import app.reset.ResetPasswordView;

/**
 * Lets the user reset the password, either by looking up the account by email
 * or by verifying an SMS code sent to the account's phone number.
 */
public class ResetPasswordFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator>
        extends AuthDialogFactory<T> implements ResetPasswordResultHandler {
    protected static final Logger2 LOG = new Logger2("ResetPasswordFragment", null);

    /**
     * Bundle key that stores the typed email in onSaveInstanceState; createView reads it back when
     * it restores state.
     */
    private static final String EXTRA_PREFILL_USERNAME = "EXTRA_PREFILL_USERNAME";


    /**
     * Shared singleton: onResume asks it whether a reset is in flight, and a successful result
     * clears its reset-pending flag.
     */
    protected BootstrapManager loginHelper = BootstrapManager.getInstance();

    /**
     * Inflated only when still null, so a subclass that sets it before calling createView keeps
     * its own layout.
     */
    protected ViewGroup contentView;
    protected View inputContainer;
    protected View verifyContainer;
    protected View finalContainer;
    protected View submitInputView;
    protected View submitVerifyView;
    protected EditText emailEdit;
    protected TextView captchaButton;
    protected EvernoteEditText captchaInput;
    protected EvernoteEditText newPasswordInput;
    protected EvernoteEditText confirmPasswordInput;
    protected EvernoteEditText twoFactorInput;

    /**
     * A new presenter is created on each createView call, with a fresh callback object bound to
     * this fragment.
     */
    protected ResetPasswordPresenter resetPresenter;
    /**
     * Set by showPhonePrompt, then reused for SMS and voice requests, code verification and the
     * final reset call.
     */
    protected String phoneNumber;
    private String maskedPhoneNumber;
    /**
     * Stored when the verify step submits, and sent again with the new password at the final step.
     */
    private String verificationCode;
    /**
     * Set by showVerifyPage; when it is empty the use-email-instead button is hidden and its click
     * starts no email reset.
     */
    private String fallbackEmail;
    private boolean twoFactorEnabled;
    private boolean isInternationalPhone;
    private boolean fromLoginPage;

    private PluralFormatter pluralsFormatter;
    /**
     * Gets the masked phone number after an SMS request; the sent-text line is changed only when
     * the value is non-empty.
     */
    private ResultCallback smsCallback = new ResultCallback() {

        @Override
        public void onResult(String value) {
            maskedPhoneNumber = value;
            if (!TextUtils.isEmpty(maskedPhoneNumber)) {
                TextView infoText = verifyContainer.findViewById(R.id.mobile_sms_sent_text);
                // Values shorter than 11 characters clear the line: a 10-character mask gives "",
                // while an 11-character one gives the sent message, a space and the number.
                infoText.setText(!TextUtils.isEmpty(maskedPhoneNumber) && maskedPhoneNumber.length() >= 11
                        ? resetPresenter.view.getActivity().getString(R.string.mobile_sms_sent) + " " + maskedPhoneNumber
                        : "");
            }
        }
    };
    /**
     * Enter is consumed on both key down and key up so it never reaches the field, but submit runs
     * only on ACTION_UP, so one press submits once.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    submit();
                }
                return true;
            }
            return false;
        }
    };
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.submit_input:
                case R.id.submit_verify:
                    submit();
                    break;
                case R.id.submit_final_reset:
                    submit();
                    break;
                case R.id.contact_support:
                    contactSupport();
                    break;
                case R.id.landing_generate_captcha:
                    requestCaptcha(false);
                    Tracker2.trackEvent("account_login", "click_get_verification_code", "", null);
                    break;
                // Opens the help dialog for a missing code, passes the current phone number, and
                // routes its callbacks through a new ResetPasswordCallbackImpl.
                case R.id.reset_not_get_otp:
                    NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(phoneNumber);
                    fragment.setListener(new ResetPasswordCallbackImpl());
                    if (activity != null && activity instanceof LandingActivityV7) {
                        fragment.setFromWechat(((LandingActivityV7) activity).isDoingWechatLogin());
                    }
                    activity.showDialogFragment(fragment);
                    Tracker2.trackEvent("account_login", "click_verification_code_help", "", null);
                    break;
                // The email reset starts only when a fallback email is known; either way the
                // dialog is dismissed, and the login page is shown unless a WeChat login is in
                // progress.
                case R.id.reset_use_email_instead:
                    if (!TextUtils.isEmpty(fallbackEmail)) {
                        resetPresenter.startEmailReset(fallbackEmail);
                    }
                    ResetPasswordFragment.this.dismiss();
                    if (!((LandingActivityV7) activity).isDoingWechatLogin()) {
                        ((AuthPageNavigator) activity).showLoginPage(false, true, false, false, false);
                    }
                    Tracker2.trackEvent("account_login", "click_reset_with_email_btn", "", null);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Name of the visible step, one of the Tags values; switchToStep sets it, and submit and the
     * full-screen toolbars read it.
     */
    String currentTag;

    /**
     * The presenter returns false when it refuses the request; the user then gets an error dialog
     * with the too-often message instead of a new code.
     */
    private void requestCaptcha(boolean isResend) {
        if (!resetPresenter.requestSmsCode(phoneNumber, isResend, false, smsCallback, isInternationalPhone)) {
            String error = getString(R.string.mobile_opt_too_often);
            activity.buildErrorDialog(getString(R.string.mobile_get_opt_fail_title),
                    error, getString(R.string.reset_password_ok_button), false).show();

        }
    }

    /**
     * Passes the username and a second value to the host's resetPasswordAction; onAccountFound
     * calls this with the looked-up profile URL.
     */
    protected void doResetPassword(String username, String password) {
        ((AuthFlowHost) activity).resetPasswordAction(username, password);
    }

    /**
     * Empties the code, password and two-factor fields. It runs on create, on resume and when
     * entering the verify or final step, so typed codes and passwords do not carry over.
     */
    protected void clearInputs() {
        captchaInput.setText("");
        newPasswordInput.setText("");
        confirmPasswordInput.setText("");
        twoFactorInput.setText("");
    }

    /**
     * Builds a support URL on the selected bootstrap profile's service host, opens it in
     * WebActivity, then removes this fragment. It returns quietly when there is no profile or
     * host. Any exception is logged and reported, and a failure while reporting is ignored.
     */
    protected void contactSupport() {
        LOG.debug("contactSupport()", null);
        try {

            Tracker2.trackEventWithValue("internal_android_show", activity.getGAName(), "/contactSupport", 0);

            String username = "";

            // prefer the preselected email address.. if there is one..
            if (activity instanceof BootstrapHost) {
                if (!TextUtils.isEmpty(((BootstrapHost) activity).getUsedEmailList())) {
                    String[] arrEmail = TextUtils.split(((BootstrapHost) activity).getUsedEmailList(), ",");
                    if (arrEmail != null && arrEmail.length > 0) {
                        username = arrEmail[0];
                    }
                }
            } else {
                username = emailEdit.getText().toString().trim();
            }

            BootstrapManager bootstrapManager = BootstrapManager.getInstance();
            BootstrapProfile profile = bootstrapManager.getSelectedBootstrapProfile();
            if (profile == null) {
                return;
            }

            String host = profile.getSettings().getServiceHost();
            if (host == null) {
                return;
            }

            final BuildProperties buildProperties = BuildProperties.getInstance(Evernote.getAppContext());
            String buildNum = buildProperties.getInfo(BuildProperties.InfoKey.REVISION);
            // Uri.Builder encodes the query values, so an email with '+' or '@' still reaches the
            // page as one parameter.
            Uri supportUri = Uri.parse("https://" + host + "/contact/support/").buildUpon()
                    .appendQueryParameter("application", "EvernoteAndroid")
                    .appendQueryParameter("application_version", buildNum)
                    .appendQueryParameter("requestor_username", username)
                    .build();


            Intent webIntent = WebActivity.createUrlIntent(activity, supportUri);
            webIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
            startActivity(webIntent);
            // The fragment is removed once the browser intent starts, so the reset dialog is gone
            // when the user comes back.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();

        } catch (Exception e) {
            LOG.debug("contactSupport()::error=", e);
            try {
                ErrorReporter.report(e);
            } catch (Exception e1) {
                // ignore
            }
        }
    }

    /**
     * Inflates the layout once, finds the three step containers and their inputs, creates the
     * presenter, wires the listeners, and prefills the email field. It always starts with
     * currentTag at the email step.
     */
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = (ViewGroup) inflater.inflate(R.layout.landing_reset_password_fragment, container, false);
        }

        // Used only by showCountdown to build the resend countdown label.
        pluralsFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();

        inputContainer = contentView.findViewById(R.id.reset_input);
        verifyContainer = contentView.findViewById(R.id.reset_verify);
        finalContainer = contentView.findViewById(R.id.reset_final);
        currentTag = Tags.RESET_TAG;

        captchaInput = (EvernoteEditText) verifyContainer.findViewById(R.id.mobile_captcha_input);
        newPasswordInput = (EvernoteEditText) finalContainer.findViewById(R.id.mobile_reset_pwd1);
        confirmPasswordInput = (EvernoteEditText) finalContainer.findViewById(R.id.mobile_reset_pwd2);
        twoFactorInput = (EvernoteEditText) finalContainer.findViewById(R.id.mobile_reset_twofactor);
        resetPresenter = new ResetPasswordPresenter(new ResetPasswordCallbackImpl());

        emailEdit = (EditText) inputContainer.findViewById(R.id.email_edit_text);
        emailEdit.setOnKeyListener(enterKeyListener);
        submitInputView = contentView.findViewById(R.id.submit_input);
        submitInputView.setOnClickListener(clickListener);
        submitVerifyView = contentView.findViewById(R.id.submit_verify);
        submitVerifyView.setOnClickListener(clickListener);

        View contactSupportView = contentView.findViewById(R.id.contact_support);
        if (contactSupportView != null) {
            contactSupportView.setOnClickListener(clickListener);
        }

        // Saved state is restored only when the host is a LandingActivity and the bundle is
        // non-empty. Otherwise the last username preference wins, then the first non-empty cached
        // email.
        if (!(activity instanceof LandingActivity) || savedInstanceState == null || savedInstanceState.isEmpty()) {
            try {

                String lastUsername = PreferenceRegistry.LAST_USERNAME.value();
                if (!TextUtils.isEmpty(lastUsername)) {
                    emailEdit.setText(lastUsername);
                } else if (!TextUtils.isEmpty(((BootstrapHost) activity).getUsedEmailList())) {
                    String[] cachedEmailAddresses = TextUtils.split(((BootstrapHost) activity).getUsedEmailList(), ",");
                    if (cachedEmailAddresses != null && cachedEmailAddresses.length > 0 && !TextUtils.isEmpty(cachedEmailAddresses[0])) {
                        emailEdit.setText(cachedEmailAddresses[0]);
                    }
                }
                NetworkUtils.setKeyboardFocus(emailEdit, 200);

            } catch (Exception e) {
                LOG.warn("Utils.setKeyboardFocus() ", e);
            }
        } else {
            if (savedInstanceState.containsKey(EXTRA_PREFILL_USERNAME)) {
                emailEdit.setText(savedInstanceState.getString(EXTRA_PREFILL_USERNAME));
            }
        }

        captchaButton = (TextView) verifyContainer.findViewById(R.id.landing_generate_captcha);
        captchaButton.setOnClickListener(clickListener);
        captchaInput.setText("");
        finalContainer.findViewById(R.id.submit_final_reset).setOnClickListener(clickListener);
        clearInputs();


        // A title is set only when the fragment is shown as a dialog.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.forgot_password_q);
        }
        return contentView;
    }

    public boolean isFromLoginPage() {
        return fromLoginPage;
    }

    /**
     * Maps dialog ids to dialogs: 1654 is the success notice, 1651 is progress, 1652 is an error,
     * and 1653 is an error offering a switch of service profile. Any other id returns null.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1654:

                dialog = new ENAlertDialogBuilder(activity).setTitle(R.string.reset_password_ok_title).setMessage(R.string.reset_password_ok_desc)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After dismissing, the login page is opened only when the reset
                                // was not started from it.
                                dismiss();
                                if (!fromLoginPage) {
                                    ((AuthPageNavigator) activity).showLoginPage(false, false, false, false, false);
                                }
                            }
                        }).create();
                break;

            case 1651:
                dialog = activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
                break;

            case 1652:
                // Falls back to the generic reset error text when no message was stored, so the
                // dialog never shows a null body.
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                }
                dialog = activity.buildErrorDialog(activity.getString(R.string.reset_password_error), activity.msDialogMessage, activity.getString(R.string.ok), false);
                break;

            case 1653:
                BootstrapProfile profile = BootstrapManager.getInstance().getSelectedBootstrapProfile();

                // With a selected profile, the stored message gets the switch-service sentence
                // naming the other profile. Its neutral action toggles the profile and resubmits
                // the current step. Without a profile it acts like 1652.
                if (profile != null) {
                    String switchSomethingElse = activity.getString(R.string.dialog_switch_service);
                    String oppositeProfileName = "";
                    if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedBootstrapProfile().getName())) {
                        oppositeProfileName = "Evernote International";
                    } else {
                        oppositeProfileName = "印象清单";
                    }
                    dialog = activity.buildErrorNeutralActionDialog(
                            activity.getString(R.string.reset_password_error),
                            activity.msDialogMessage + " " + String.format(switchSomethingElse, oppositeProfileName),
                            activity.getString(R.string.try_again),
                            activity.getString(R.string.switch_btn),
                            new Runnable() {

                                @Override
                                public void run() {
                                    switchBootstrapProfile();
                                    submit();
                                }
                            });
                } else {
                    if (activity.msDialogMessage == null) {
                        activity.msDialogMessage = activity.getString(R.string.reset_password_error);
                    }
                    dialog = activity.buildErrorDialog(activity.getString(R.string.reset_password_error), activity.msDialogMessage, activity.getString(R.string.ok), false);
                }

                break;

        }
        return dialog;
    }

    /**
     * Stores the message and dialog id on the host. The dialog appears at once only while resumed;
     * otherwise it is just marked pending through mShouldShowDialog.
     */
    protected void showErrorDialog(String message) {
        activity.msDialogMessage = message;
        activity.mCurrentDialog = 1652;
        if (resumed) {
            activity.betterShowDialog(1652);
        } else {
            activity.mShouldShowDialog = true;
        }
    }

    public void setFromLoginPage(boolean fromLoginPage) {
        this.fromLoginPage = fromLoginPage;
    }

    /**
     * Shows one of the three containers and records the tag. Entering the verify step wires the
     * help buttons and requests an SMS code right away. The final step shows the two-factor field
     * only when twoFactorEnabled is set.
     */
    protected void switchToStep(String tag) {
        switch (tag) {
            case Tags.RESET_TAG:
                inputContainer.setVisibility(View.VISIBLE);
                verifyContainer.setVisibility(View.GONE);
                finalContainer.setVisibility(View.GONE);
                currentTag = Tags.RESET_TAG;
                break;
            case Tags.MOBILE_RESET_VERIFY_TAG:
                clearInputs();
                verifyContainer.findViewById(R.id.reset_not_get_otp).setOnClickListener(clickListener);
                verifyContainer.findViewById(R.id.reset_use_email_instead).setOnClickListener(clickListener);
                verifyContainer.findViewById(R.id.mobile_sms_sent_text).setVisibility(View.VISIBLE);
                inputContainer.setVisibility(View.GONE);
                verifyContainer.setVisibility(View.VISIBLE);
                finalContainer.setVisibility(View.GONE);
                currentTag = Tags.MOBILE_RESET_VERIFY_TAG;
                requestCaptcha(false);
                break;
            case Tags.MOBILE_RESET_FINAL_TAG:
                clearInputs();
                inputContainer.setVisibility(View.GONE);
                verifyContainer.setVisibility(View.GONE);
                finalContainer.setVisibility(View.VISIBLE);
                finalContainer.findViewById(R.id.mobile_reset_twofactor).setVisibility(twoFactorEnabled ? View.VISIBLE : View.GONE);
                currentTag = Tags.MOBILE_RESET_FINAL_TAG;

                Tracker2.trackEvent("account_login", "show_revoke_devices_option", "", null);
                Tracker2.trackEvent("account_login", "show_reset_with_email_btn", "", null);

                CheckBox revokeCheckbox = (CheckBox) contentView.findViewById(R.id.reset_password_revoke);
                // The tracking listener is attached again each time the final step is entered,
                // replacing the previous one.
                revokeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Tracker2.trackEvent("account_login", "click_revoke_devices_option", isChecked ? "check" : "uncheck", null);
                    }
                });

                break;
        }
    }

    /**
     * With no network it shows a message instead. Otherwise it raises the generic progress dialog
     * first. Each validation failure below hides that dialog again, while a presenter call leaves
     * it up.
     */
    protected void submit() {
        if (NetworkUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
        } else {
            Editable editable = emailEdit.getText();
            // A null Editable gives an empty username, which the email step treats as nothing to
            // submit.
            String username = editable != null && editable.toString() != null ? editable.toString().trim() : "";

            activity.showGenericProgressDialog();
            final String currentTag1 = currentTag;
            // The tag is mapped to an index; a tag outside Tags leaves -1, and none of the cases
            // below runs.
            int i = -1;
            switch (currentTag1) {
                case Tags.RESET_TAG:
                    i = 0;
                    break;
                case Tags.MOBILE_RESET_VERIFY_TAG:
                    i = 1;
                    break;
                case Tags.MOBILE_RESET_FINAL_TAG:
                    i = 2;
                    break;
            }

            switch (i) {
                case 0:
                    // An empty email only hides the progress dialog; no message is shown.
                    if (TextUtils.isEmpty(username)) {
                        activity.hideGenericProgressDialog();
                    } else {
                        resetPresenter.lookupAccount(username);
                        Tracker2.trackEvent("account_login", "reset_password_email", "", null);
                    }
                    break;
                case 1:
                    Tracker2.trackEvent("account_login", "reset_password_phone", "", null);
                    // Kept in a field because the final step's resetPassword call needs the same
                    // code.
                    verificationCode = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(verificationCode)) {
                        activity.hideGenericProgressDialog();
                        activity.msDialogMessage = activity.getString(R.string.mobile_null_opt);
                        // Shows the error at once through betterShowDialog; unlike
                        // showErrorDialog, it does not wait for the resumed state.
                        activity.betterShowDialog(1652);
                    } else {
                        resetPresenter.verifyCaptcha(phoneNumber, verificationCode, isInternationalPhone);
                    }
                    break;
                case 2:
                    String newPassword = newPasswordInput.getText().toString();
                    String confirmPassword = confirmPasswordInput.getText().toString();
                    boolean revoke = ((CheckBox) finalContainer.findViewById(R.id.reset_password_revoke)).isChecked();
                    // Sent as "" when two-factor is off, so the presenter always receives a
                    // string.
                    String twowfactor = twoFactorEnabled ? twoFactorInput.getText().toString() : "";

                    // The first failing check wins: an empty password, then a mismatch, then a
                    // missing two-factor code. For example, "abc" with "abd" gives the not-match
                    // message.
                    String errorMsg = null;
                    if (TextUtils.isEmpty(newPassword)) {
                        errorMsg = activity.getString(R.string.input_password_null);
                    } else if (!newPassword.equals(confirmPassword)) {
                        errorMsg = activity.getString(R.string.input_password_not_match);
                    } else if (twoFactorEnabled && TextUtils.isEmpty(twowfactor)) {
                        errorMsg = activity.getString(R.string.input_twofactor_null);
                    }

                    if (!TextUtils.isEmpty(errorMsg)) {
                        showErrorDialog(errorMsg);
                        activity.hideGenericProgressDialog();
                    } else {
                        resetPresenter.resetPassword(phoneNumber, newPassword, twowfactor, revoke, verificationCode,
                                isInternationalPhone);
                    }
                    break;
            }
        }
    }

    protected final void showErrorResource(@StringRes int messageResource) {
        showErrorDialog(activity.getString(messageResource));
    }

    /**
     * Toggles the profile index: 0 becomes 1, and any other index becomes 0 (so 1 and 2 both give
     * 0). If bootstrap info is available, the host's current fragment is told about the new
     * profile.
     */
    protected void switchBootstrapProfile() {
        final int profile = BootstrapManager.getInstance().getSelectedProfileIndex() == 0 ? 1 : 0;
        BootstrapManager.getInstance().selectBootstrapProfile(profile);

        final BootstrapSession.BootstrapResult result = BootstrapManager.getInstance().getBootstrapWrapper();
        if (result != null) {
            ((AuthFlowHost) activity).getCurrentFragment().onProfileSelected(result.getBootstrapInfo());
        }
    }

    /**
     * Reads "status" from the extras, with 0 when it is missing. Status 1 means success, status 3
     * shows the plain error, and any other value may offer a service switch. It always returns
     * true.
     */
    @Override
    public boolean handleResetPasswordResult(Intent data) {
        Bundle bundle = data.getExtras();
        switch (bundle.getInt("status", 0)) {
            case 1:
                synchronized (this) {
                    try {
                        SnackbarUtils.showSnackbarInView(activity.getRootView(), R.string.password_reset_success, 0);
                        loginHelper.setResetPasswordPending(false);
                        // Dismisses allowing state loss, and only when the fragment is still
                        // attached and the activity is not finishing; any failure is only logged.
                        if (!isDetached() && !activity.isFinishing()) {
                            dismissAllowingStateLoss();
                        }
                    } catch (Exception e) {
                        LOG.warn("Could not dismiss dialog", e);
                    }
                }
                break;
            case 3:
                showErrorDialog(bundle.getString("error"));
                break;
            default:
                // The switch-service dialog 1653 is offered only when several profiles exist and
                // the reset was not opened from the login page; otherwise the plain error dialog
                // is used.
                if (LoginFragment.hasMultipleProfiles() && !fromLoginPage) {
                    activity.mCurrentDialog = 1653;
                    activity.msDialogMessage = bundle.getString("error");
                    if (resumed) {
                        activity.betterShowDialog(1653);
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                } else {
                    showErrorDialog(bundle.getString("error"));
                }
                break;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AuthFlowHost) activity).setCurrentFragment(null);
        LOG.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        try {
            // Hides the soft keyboard before pausing; a failure is only logged so the pause still
            // completes.
            NetworkUtils.hideKeyboard(emailEdit);
        } catch (Exception e) {
            LOG.warn("onPause() ", e);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Typed codes and passwords are wiped every time the fragment resumes.
        clearInputs();
        // Set the current fragment in the login activity
        Tracker2.trackPageView("/forgetPassword");
        ((AuthFlowHost) activity).setCurrentFragment(this);
        // Removes a leftover progress dialog 1651 when no reset request is in flight.
        if (!loginHelper.isResettingPassword()) {
            activity.betterRemoveDialog(1651);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // Read back by createView on the saved-state restore path.
        outBundle.putString(EXTRA_PREFILL_USERNAME, emailEdit.getText().toString());
        super.onSaveInstanceState(outBundle);
    }

    @Override
    public int getDialogId() {
        // Id that the dialog factory uses for this fragment itself, separate from the 1651–1654
        // ids in buildDialog.
        return 1650;
    }

    /**
     * Carries presenter results into fragment state and step changes. Its field writes have to
     * happen before the step switch, because switchToStep and submit read those fields.
     */
    class ResetPasswordCallbackImpl implements ResetPasswordView {
        @Override
        public void showTwoFactorPrompt(boolean shouldShow) {
            // Set before switching because the final step reads it to show or hide the two-factor
            // field.
            twoFactorEnabled = shouldShow;
            switchToStep(Tags.MOBILE_RESET_FINAL_TAG);
        }

        @Override
        public void showPhonePrompt(String number, boolean isInternational, String fallbackEmail) {
            isInternationalPhone = isInternational;
            // Set before showVerifyPage because entering the verify step at once requests an SMS
            // code for this number.
            phoneNumber = number;
            showVerifyPage(ResetPasswordFragment.this, number, fallbackEmail);
        }

        @Override
        public void showCountdown(int count) {
            captchaButton.setEnabled(false);
            // Shows one less than the presenter's count: a count of 60 passes "59" as the value
            // for placeholder "N".
            captchaButton.setText(pluralsFormatter.format(R.string.mobile_captcha_resend, "N", Integer.toString(count - 1)));
        }

        @Override
        public void enableResend() {
            captchaButton.setEnabled(true);
            captchaButton.setText(getResources().getString(R.string.mobile_get_SMS_captcha));
        }

        @Override
        public void hideProgress() {
            // When the presenter calls this, it triggers a resend request through
            // requestCaptcha(true), as long as a presenter exists.
            if (resetPresenter != null) {
                requestCaptcha(true);
            }
        }

        @Override
        public boolean isActive() {
            // Counts as active only while the fragment is added, not being removed, and has a host
            // activity.
            return !isRemoving() && getHostActivity() != null && isAdded();
        }

        @Override
        public void showErrorMessage(String message) {
            showErrorDialog(message);
        }

        @Override
        public void showErrorResource(int message) {
            ResetPasswordFragment.this.showErrorResource(message);
        }

        @Override
        public void onAccountFound(String userName, String profileUrl) {
            doResetPassword(userName, profileUrl);
        }

        @Override
        public LandingActivity getActivity() {
            return (LandingActivity) activity;
        }

        /** The voice code is a resend through the same countdown and callback as the text message. */
        @Override
        public void requestVoiceCode() {
            if (resetPresenter != null) {
                resetPresenter.requestSmsCode(phoneNumber, true, true, smsCallback, isInternationalPhone);
            }
        }
    }

    /**
     * Switches to the verify step first, which also requests the code, then records the fallback
     * email and shows its button only when one exists.
     */
    private static void showVerifyPage(ResetPasswordFragment fragment, String phoneNumber, String fallbackEmail) {
        fragment.switchToStep(Tags.MOBILE_RESET_VERIFY_TAG);

        fragment.fallbackEmail = fallbackEmail;

        View fallbackEmailContainer = fragment.verifyContainer.findViewById(R.id.reset_use_email_instead);
        fallbackEmailContainer.setVisibility(TextUtils.isEmpty(fallbackEmail) ? View.GONE : View.VISIBLE);
    }

    /**
     * Step names compared by string in switchToStep, submit and the full-screen toolbars.
     */
    public final static class Tags {
        public static final String RESET_TAG = "RESET_FRAGMENT_TAG";
        public static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";
        public static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";
    }
}
