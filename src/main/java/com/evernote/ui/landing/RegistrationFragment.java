package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.PreferenceRegistry;
import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.EmailValidator;
import com.obnevio.oldEverTask.R;

/**
 * The sign-up page of the landing pager (page 0): an email and a password. Submitting checks both,
 * keeps them for the registration request and asks the host for the registration URLs; the host
 * then registers and signs the new account in.
 */
public class RegistrationFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator>
        extends BaseAuthFragment<T> implements RegistrationResultHandler {

    private static final int MIN_PASSWORD_LENGTH = 6;

    protected EditText emailEdit;
    protected EditText passwordEdit;
    /**
     * Takes the focus for a moment, so that focusing the password field again opens the keyboard.
     */
    protected View focusAnchor;
    protected TextView yxRegisterMsgView;
    protected View fullRegisterLayout;
    protected boolean mShowFullRegisterPage;
    /**
     * The last reason the host gave for refusing the email.
     */
    protected String errorMessage;

    @Override
    public int getDialogId() {
        return 975;
    }

    public int getLayoutId() {
        return R.layout.landing_registration_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("SHOW_FULL_REGISTER_PAGE", false)) {
            mShowFullRegisterPage = true;
        }
        bindViews(rootView);
        refreshViews();
        return rootView;
    }

    public void bindViews(ViewGroup container) {
        emailEdit = (EditText) container.findViewById(R.id.landing_registration_email);
        passwordEdit = (EditText) container.findViewById(R.id.landing_registration_password);
        focusAnchor = container.findViewById(R.id.landing_focus_anchor);
        yxRegisterMsgView = (TextView) container.findViewById(R.id.landing_yx_register_msg);
        fullRegisterLayout = container.findViewById(R.id.landing_full_register_layout);
        passwordEdit.setOnKeyListener(new RegistrationEnterKeyListener(this));
        container.findViewById(R.id.landing_register_button).setOnClickListener(v -> submit2());
        View showFull = container.findViewById(R.id.landing_show_full_register);
        if (showFull != null) {
            showFull.setOnClickListener(new ShowFullRegisterListener(this));
        }
        View back = container.findViewById(R.id.landing_registration_back);
        if (back != null) {
            back.setOnClickListener(new RegistrationBackListener(this));
        }
        String email = PreferenceRegistry.REGISTRATION_EMAIL.value();
        if (!TextUtils.isEmpty(email)) {
            emailEdit.setText(email);
        }
    }

    public String getEmail() {
        return emailEdit == null ? "" : emailEdit.getText().toString().trim();
    }

    /**
     * Never null; the password is not trimmed.
     */
    public String getPassword() {
        return passwordEdit == null ? "" : passwordEdit.getText().toString();
    }

    public void refreshViews() {
        if (mShowFullRegisterPage) {
            showFullRegisterLayout();
        }
        refreshYxRegisterMsg();
    }

    public void refreshYxRegisterMsg() {
        if (yxRegisterMsgView != null) {
            yxRegisterMsgView.setVisibility(View.GONE);
        }
    }

    public void showFullRegisterLayout() {
        if (fullRegisterLayout != null) {
            fullRegisterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called as the page comes into view (its full form shown); the fields stay open for typing.
     */
    public void fragmentWillBeShown(Boolean showFullPage) {
        Tracker2.trackPageView("/registration");
    }

    public void applyRegistrationState(Boolean registering) {
        boolean busy = registering != null && registering;
        if (emailEdit != null) {
            emailEdit.setEnabled(!busy);
            passwordEdit.setEnabled(!busy);
        }
    }

    protected void showLoginPage2() {
        ((AuthPageNavigator) activity).showLoginPage(false, true, false, true, false);
    }

    /**
     * Checks the email and password; a valid pair goes on to the email check.
     */
    protected void submit2() {
        final String email = getEmail();
        if (!email.contains("@")) {
            ((LandingActivity) activity).showRegisterError(getString(R.string.email_required));
            return;
        }
        if (!EmailValidator.validateEmailAddress(email, new RegistrationValidation(this))) {
            return;
        }
        if (getPassword().length() < MIN_PASSWORD_LENGTH) {
            ((LandingActivity) activity).showRegisterError(getString(R.string.password_required));
            return;
        }
        submitEmailCheck(email, null);
    }

    protected void submitEmailCheck(String email, LandingMarker landingMarker) {
        showPageForStep(this, landingMarker, "emailValidation");
    }

    /**
     * Moves the sign-up on from the given step: after the email check the registration request
     * starts with the entered email and password.
     */
    static void showPageForStep(RegistrationFragment fragment, LandingMarker landingMarker, String step) {
        Tracker2.trackEvent("account_signup", "registration_step", step, null);
        if (((AuthFlowHost) fragment.activity).showErrorIfNoNetwork(1052)) {
            return;
        }
        PreferenceRegistry.REGISTRATION_EMAIL.set(fragment.getEmail());
        PreferenceRegistry.REGISTRATION_USERNAME.set(null);
        PreferenceRegistry.REGISTRATION_PASSWORD.set(fragment.getPassword());
        PreferenceRegistry.AUTO_REGISTER.set(false);
        ((AuthFlowHost) fragment.activity).showGenericProgressDialog();
        ((BootstrapHost) fragment.activity).requestRegistrationUrls();
    }

    static void showDialogOf(RegistrationFragment fragment, int dialogId) {
        fragment.activity.betterShowDialog(dialogId);
    }

    /**
     * The host registers once the URLs arrive; the page only unlocks its fields after a result.
     */
    @Override
    public boolean handleRegistrationUrlsResult(Intent data) {
        return false;
    }

    @Override
    public boolean handleRegistrationResult(Intent data) {
        applyRegistrationState(Boolean.FALSE);
        return false;
    }

    /**
     * Reports an email the validator refuses; a valid one needs nothing here.
     */
    static class RegistrationValidation implements EmailValidator.ValidationCallback {
        final RegistrationFragment fragment;

        RegistrationValidation(RegistrationFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onEmptyInput() {
            ((LandingActivity) fragment.activity).showRegisterError(fragment.getString(R.string.email_required));
        }

        @Override
        public void onNetworkUnavailable() {
            ((LandingActivity) fragment.activity).showRegisterError(fragment.getString(R.string.network_is_unreachable));
        }

        @Override
        public void onNoUser() {
            ((BootstrapHost) fragment.activity).getBootstrapInfo();
        }

        @Override
        public void onValidated(String username, String email) {
        }
    }
}
