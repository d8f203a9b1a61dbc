/*
 * Runs the mobile sign-up in two clicks: send code, then sign up. initViews builds the presenter
 * around smsView and wires the clicks. The send-code click checks the number and asks the
 * presenter for a code, and the presenter then drives the button's countdown through SmsView. The
 * sign-up click checks the code and the network, stores the number and code for registration,
 * shows progress and asks the host for the registration URLs. A number handed in through
 * setEmailText before the view exists is applied by updateViews once initViews runs.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.PreferenceRegistry;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.PasswordResetUtils;
import com.obnevio.oldEverTask.R;

import app.reset.SignInView;
import app.reset.SmsPresenter;
import app.account2.BootstrapProfile;

/**
 * The sign-up page with a mobile number (page 2): the user asks for an SMS code, types it in and
 * signs up; the host then registers the number and signs the new account in.
 */
public class MobileCreateFragment<T extends BetterFragmentActivity & AuthFlowHost & BootstrapHost & AuthPageNavigator>
        extends BaseAuthFragment<T> implements View.OnClickListener {

    protected EditText mobileInput;
    protected EditText codeInput;
    protected TextView sendCodeView;
    private String emailText;
    /**
     * Created with the fragment, so the presenter and the not-get-OTP dialog talk to the same
     * object; it reads sendCodeView and activity only when called.
     */
    private final SmsView smsView = new SmsView();
    protected SmsPresenter<SignInView> presenter;

    @Override
    public int getDialogId() {
        return 975;
    }

    /**
     * The screen the SMS countdown talks to.
     */
    public SignInView getSmsView() {
        return smsView;
    }

    public void onProfileSelected(BootstrapProfile profile) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.landing_mobile_create_fragment, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    protected void initViews(View view, Bundle bundle) {
        // The presenter is built before any click listener is set, so no click can reach a null
        // presenter.
        presenter = new SmsPresenter<>(smsView);
        mobileInput = (EditText) view.findViewById(R.id.landing_mobile_input);
        codeInput = (EditText) view.findViewById(R.id.landing_mobile_code);
        sendCodeView = (TextView) view.findViewById(R.id.landing_generate_captcha);
        sendCodeView.setOnClickListener(this);
        view.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
        View notGetOtp = view.findViewById(R.id.mobile_not_get_otp);
        // This view may be missing from the layout; the send-code view and the sign-up button are
        // used without a check, so the layout must have both.
        if (notGetOtp != null) {
            notGetOtp.setOnClickListener(this);
        }
        // Applies any number given through setEmailText before the view was built.
        updateViews();
    }

    /**
     * A number typed on the landing page (not an email address) is carried over.
     */
    public void setEmailText(String text) {
        emailText = text;
    }

    /**
     * The number typed in, which stands for the account on this page.
     */
    public String getAccountName() {
        // Not trimmed here; requestVoiceCode and onClick trim it themselves.
        return mobileInput == null ? "" : mobileInput.getText().toString();
    }

    public void updateViews() {
        // An empty emailText, or one that is not a valid phone number, leaves the field as it is.
        if (mobileInput != null && !TextUtils.isEmpty(emailText) && PasswordResetUtils.INSTANCE.isValidPhoneNumber(emailText)) {
            mobileInput.setText(emailText);
        }
    }

    public void requestInputFocus() {
        if (mobileInput != null) {
            mobileInput.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reads mobileInput without a null check; this is safe because onClick is reached only
        // from views that initViews wired after it set mobileInput.
        String mobile = mobileInput.getText().toString().trim();
        if (id == R.id.landing_generate_captcha) {
            registerWithMobile(mobile);
        } else if (id == R.id.mobile_sign_up_button) {
            startMobileSignUp(mobile);
        } else if (id == R.id.mobile_not_get_otp) {
            NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(mobile);
            // With smsView as its listener, the dialog can request a voice code through the same
            // presenter and countdown.
            notGetOTPFragment.setListener(smsView);
            notGetOTPFragment.show(getParentFragmentManager(), "NotGetOTPFragment");
        }
    }

    /**
     * Sends the sign-up SMS code to the number; an invalid number is refused first.
     */
    protected void registerWithMobile(String mobile) {
        if (!PasswordResetUtils.INSTANCE.isValidPhoneNumber(mobile)) {
            ((LandingActivity) activity).showLoginError(getString(R.string.landing_not_found_mobile_phone));
            return;
        }
        // The code callback does nothing, so the user sees the request's progress only through
        // smsView's countdown.
        presenter.requestSmsCode(mobile, false, true, code -> {
        }, false);
    }

    /**
     * Signs up with the number and the SMS code typed in.
     */
    protected void startMobileSignUp(String mobile) {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ((LandingActivity) activity).showLoginError(getString(R.string.mobile_null_opt));
            return;
        }
        // A true result stops the sign-up before anything is stored or any progress is shown.
        if (activity.showErrorIfNoNetwork(1052)) {
            return;
        }
        // Clears any email and password left over from an email sign-up so that only the number
        // and code are stored. All of them are stored before the URLs are requested.
        PreferenceRegistry.REGISTRATION_EMAIL.set(null);
        PreferenceRegistry.REGISTRATION_PASSWORD.set(null);
        PreferenceRegistry.REGISTRATION_MOBILE.set(mobile);
        PreferenceRegistry.REGISTRATION_VERIFY_CODE.set(code);
        PreferenceRegistry.AUTO_REGISTER.set(false);
        activity.showGenericProgressDialog();
        ((BootstrapHost) activity).requestRegistrationUrls();
    }

    /**
     * Shows the resend countdown on the send-code button.
     */
    class SmsView implements SignInView {
        @Override
        public void showCountdown(int count) {
            // sendCodeView is null until initViews has run.
            if (sendCodeView != null) {
                sendCodeView.setEnabled(false);
                // For example, a count of 59 disables the button and shows "59" until
                // enableResend.
                sendCodeView.setText(String.valueOf(count));
            }
        }

        @Override
        public void enableResend() {
            if (sendCodeView != null) {
                sendCodeView.setEnabled(true);
                sendCodeView.setText(R.string.mobile_captcha_resend);
            }
        }

        @Override
        public boolean isActive() {
            // Lets the presenter skip view updates once the fragment is detached.
            return isAdded();
        }

        @Override
        public LandingActivity getActivity() {
            // Assumes the host is a LandingActivity; any other host fails this cast.
            return (LandingActivity) activity;
        }

        @Override
        public void hideProgress() {
            if (activity != null) {
                activity.hideGenericProgressDialog();
            }
        }

        /** The voice code goes through the same countdown as the text message. */
        @Override
        public void requestVoiceCode() {
            // Differs from registerWithMobile's request only in its second argument, and skips the
            // phone-number check.
            presenter.requestSmsCode(getAccountName().trim(), true, true, code -> {
            }, false);
        }
    }
}
