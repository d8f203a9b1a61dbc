/*
 * Collects an email and password for linking an account to a Google sign-in, checks both locally,
 * then opens the Google sign-in screen; when that screen returns, the typed credentials plus a
 * token built from its result go to the host activity's login action. onCreateView wires the
 * fields, the buttons and the Google API client taken from the host, and dismisses the fragment if
 * the host has none. onResume registers the fragment as the host's current fragment and onDestroy
 * clears that registration. Password-reset outcomes arrive through handleResetPasswordResult, and
 * the BootstrapManager reset-pending flag lets a success that arrived while paused be reported on
 * the next resume.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.gms.auth.api.Auth;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.AutofillCallback;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.Global2;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.oldEverTask.R;
import logging.Logger2;

/**
 * A fragment that checks an email and password and then starts the Google sign-in flow
 * to link the account.
 */
public class SSOLoginFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator & AutofillCallback>
        extends BaseAuthFragment<T>
        implements ResetPasswordResultHandler {
    protected static final Logger2 LOG = new Logger2("SSOLoginFragment", null);

    protected String email;
    /**
     * Shared singleton whose login-pending and reset-password-pending flags outlive this fragment
     * instance, which is why onResume consults it rather than a local field.
     */
    protected BootstrapManager accountHelper = BootstrapManager.getInstance();

    protected EvernoteEditText emailField;
    protected EvernoteEditText passwordField;
    protected View submitButton;

    /**
     * Taken from the host in onCreateView; submit3 only launches sign-in when it is non-null.
     */
    protected GoogleApiClient googleApiClient;
    protected Toolbar toolbar;
    protected ViewGroup rootView;

    static {
        // Runs once when the class is loaded; the returned value is ignored.
        Global2.features();
    }

    /**
     * Submits on Enter in the password field. It acts only on ACTION_DOWN, so one key press, which
     * sends both down and up, submits once. It returns true for both events so Enter never reaches
     * the field's default handling; other keys return false and pass through.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
            if ((KeyEvent.KEYCODE_ENTER == keyCode)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit3();
                }
                return true;
            }

            return false;
        }
    };

    /**
     * Shows the reset-success snackbar and clears the pending flag so a later onResume won't show
     * it again. Synchronized so calls from handleResetPasswordResult and onResume cannot
     * interleave; any exception is logged, not thrown.
     */
    private synchronized void onResetPasswordSuccess() {
        try {
            SnackbarUtils.showSnackbarInView(rootView, R.string.password_reset_success_sso, 0);
            accountHelper.setResetPasswordPending(false);
        } catch (Exception e) {
            LOG.warn("Could not dismiss dialog", e);
        }
    }

    @Override
    protected boolean usesMobileResetVerify() {
        return true;
    }

    /**
     * The cast holds because the type bound on T includes AuthFlowHost.
     */
    protected void resetPassword(String user, String recaptcha) {
        ((AuthFlowHost) activity).resetPasswordAction(user, recaptcha);
    }

    /**
     * Both local checks must pass before the sign-in screen opens. On either failure the message
     * is built as the specific error plus the retry text, mCurrentDialog is set to 977 before that
     * dialog is shown, focus moves to the offending field, and the method returns.
     */
    protected void submit3() {
        // Validate the fields, then start the Google sign-in flow
        boolean isSuccess;

        // Verify fields
        int verifyError;

        // normalizeEmail returns a status: 1 is accepted, 2 and 3 choose the username and email
        // messages, and any other value fails without setting a message, so msDialogMessage keeps
        // whatever text it held before.
        verifyError = NetworkUtils.normalizeEmail(emailField.getText().toString());
        if (verifyError == 2) {
            activity.msDialogMessage = activity.getString(R.string.invalid_username);
            isSuccess = false;
        } else if (verifyError == 3) {
            activity.msDialogMessage = activity.getString(R.string.invalid_email);
            isSuccess = false;
        } else if (verifyError == 1) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }

        if (!isSuccess) {
            LOG.debug("submit(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            // For status 3 this yields the invalid-email text, a space, then the please-try-again
            // text.
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            emailField.requestFocus();
            return;
        }

        String pswdInputString = passwordField.getText().toString();
        // The password is passed as both arguments; only a result of 1 lets the flow continue.
        if (NetworkUtils.validatePassword(pswdInputString, pswdInputString) != 1) {
            LOG.debug("submit(): Invalid password, showing LOGIN_ERROR dialog", null);
            activity.msDialogMessage = activity.getString(R.string.invalid_password);
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            passwordField.requestFocus();
            return;
        }

        // Request code 11 is matched in onActivityResult. With a null client nothing happens and
        // the user stays on the form.
        GoogleApiClient client = googleApiClient;
        if (client != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);
            startActivityForResult(signInIntent, 11);
        }
    }

    /**
     * Only id 1651, the progress dialog that onResume removes, is built here; other ids return
     * null.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 1651:
                return activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
        }
        return null;
    }

    /**
     * Reads status, defaulting to 0: 1 reports success, 3 shows the result's error text in a long
     * toast, 0 shows a generic failure snackbar. Any other value is the wrong-service case, only
     * logged when multiple profiles exist and otherwise toasted. Always returns true.
     */
    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle result = intent.getExtras();
        int success = result.getInt("status", 0);
        if (success == 1) {
            onResetPasswordSuccess();
        } else if (success == 3) {
            // Display the service's error
            String error = result.getString("error");
            ToastUtils.showText(error, Toast.LENGTH_LONG);
        } else if (success == 0) {
            SnackbarUtils.showSnackbarInView(rootView, R.string.reset_password_error, 0);
        } else {
            // Wrong service
            if (LoginFragment.hasMultipleProfiles()) {
                LOG.warn("handleResetPasswordResult(): Wrong service, should not happen", null);
            } else {
                ToastUtils.showText(result.getString("error"), Toast.LENGTH_LONG);
            }
        }
        return true;
    }

    /**
     * Request 11 is the sign-in started by submit3. The credentials are re-read from the fields
     * here, so their text at return time is what gets sent. Other request codes go to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 11:
                EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();
                params.username = emailField.getText().toString();
                params.password = passwordField.getText().toString();
                params.tokenPayload = GoogleSignInHelper.getInstance().buildTokenJson(data);
                ((AuthFlowHost) activity).loginAction(params);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded each time the view is created, including after recreation.
        Tracker2.trackEvent("account", "bind_accounts", "google_openid_seen", null);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sso_login, container, false);

        // Read the email from the arguments
        Bundle args = getArguments();
        // Defaults to an empty string so neither the field nor the bolded description can show
        // null.
        email = "";
        if (args != null) {
            String emailArg = args.getString("KEY_EMAIL", null);
            email = (emailArg != null) ? emailArg : "";
        }
        emailField = (EvernoteEditText) rootView.findViewById(R.id.sso_login_email);
        emailField.setOnAutofillListener(((AutofillCallback) activity));
        emailField.setText(email);

        passwordField = (EvernoteEditText) rootView.findViewById(R.id.sso_login_password);
        if (!AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(emailField);
            ViewCompat.setAutofillHints(passwordField);
        }
        passwordField.setOnKeyListener(enterKeyListener);

        TextView desc = (TextView) rootView.findViewById(R.id.sso_desc);
        // The email is wrapped in bold tags and the whole string is rendered as HTML, so the
        // address appears bold inside the sentence.
        desc.setText(Html.fromHtml(activity.getString(R.string.sso_associate_desc, "<b>" + email + "</b>")));

        submitButton = rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(new SsoLoginClickListener(this));

        View resetPassword = rootView.findViewById(R.id.landing_reset_password);
        resetPassword.setOnClickListener(new ForgotPasswordClickListener(this));

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Without a client the flow cannot continue, so the fragment dismisses itself, yet the
        // view is still built and returned.
        googleApiClient = ((AuthFlowHost) activity).getGoogleApiClient();
        if (googleApiClient == null) {
            LOG.warn("onCreateView(): Google API Client is null!", null);
            dismissAllowingStateLoss();
        }

        ToolbarUtils.setToolbarTitleRes(activity,
                toolbar,
                R.string.sign_in_to_evernote,
                new DismissClickListener(this));

        return rootView;
    }

    @Override
    public int getDialogId() {
        return 1650;
    }


    @Override
    public void onDestroy() {
        // Undoes the registration made in onResume.
        super.onDestroy();
        ((AuthFlowHost) activity).setCurrentFragment(null);

        LOG.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        // Any exception from hiding the keyboard is logged and swallowed so super.onPause always
        // runs.
        try {
            // Hide keyboard
            NetworkUtils.hideKeyboard(passwordField);
        } catch (Exception e) {
            LOG.warn("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker2.trackPageView("/forgetPassword");
        ((AuthFlowHost) activity).setCurrentFragment(this);

        boolean loginPending = accountHelper.isLoginPending();
        // Clears a leftover progress dialog once no login is running. The success snackbar is
        // shown here when a password reset is still pending.
        if (!loginPending) {
            activity.betterRemoveDialog(1651);
            if (accountHelper.isResetPasswordPending()) {
                onResetPasswordSuccess();
            }
        }
    }
}
