/*
 * Checks a phone number with a one-time SMS code and returns the result to the hosting activity.
 * Tapping the captcha button asks a VerifyPhonePresenter to send a code, but only while canResend
 * is true. restartVerification clears any earlier result and starts a 60-second countdown. During
 * the countdown canResend is false and the button shows the seconds left. Tapping confirm asks the
 * presenter to verify the code, and completeVerification stores the resulting OtpParam and
 * finishes the activity. getResultCode and getResultIntent report RESULT_OK together with the
 * phone identity and that param. onDestroyView cancels the timer and re-enables resending.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.oldEverTask.R;

import app.account2.IdentityOtpParam;
import app.account2.IdentityType;
import app.account2.OtpParam;

import component.ComponentLocator;

import expungecontract.PhonePresenter;
import expungecontract.PhoneVerifyView;

import app.expunge.VerifyPhonePresenter;

public class VerifyBindedPhoneFragment extends EvernoteFragment implements PhoneVerifyView, View.OnClickListener {

    /**
     * Assigned in onCreateView; the timer's onTick reads it, so the countdown must only start
     * after the view exists.
     */
    private com.evernote.android.plurals.PluralFormatter stringFormatter;

    private EvernoteEditText phoneInput;

    private EvernoteEditText captchaInput;
    private TextView captchaButton;

    private TextView confirmButton;

    private PhonePresenter presenter;

    /**
     * Null until completeVerification sets it, and restartVerification resets it to null so an
     * earlier result is not reported.
     */
    private OtpParam otpParam;

    /**
     * Counts down 60000 ms in steps of 1000 ms; it is started only by restartVerification.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60000L, 1000L) {
        @Override
        public void onFinish() {
            // At the end of the countdown sending is allowed again and the button gets back its
            // normal label.
            canResend = true;
            captchaButton.setText(R.string.mobile_get_SMS_captcha);
        }

        @Override
        public void onTick(long millis) {
            // Whole seconds, truncated: 42500 ms left gives "42".
            String time = String.valueOf((int) (millis / 1000));
            // Set on every tick, so captcha taps are ignored in onClick for as long as the
            // countdown runs.
            canResend = false;
            // Passes the seconds under the key "N" to the resend text through the plural
            // formatter.
            captchaButton.setText(stringFormatter.format(R.string.mobile_captcha_resend, "N", time));
        }
    };
    /**
     * Starts true so the first code can be requested without waiting.
     */
    private boolean canResend = true;

    @Override
    public int getResultCode() {
        // RESULT_OK needs a param whose code and session id are both non-empty; a null param gives
        // RESULT_CANCELED.
        return otpParam != null && !TextUtils.isEmpty(otpParam.getCode()) && !TextUtils.isEmpty(otpParam.getSessionId()) ?
                Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    @Override
    public Intent getResultIntent() {
        Intent intent = new Intent();
        IdentityOtpParam param = new IdentityOtpParam();
        // The identity is set only when the phone field has text. Otherwise the param carries just
        // otpParam, which may be null.
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString())) {
            param.setIdentity(phoneInput.getText().toString().trim());
            // The identity type is stored as the enum constant's name string, not as the enum
            // itself.
            param.setIdentityType(IdentityType.PHONE_NUMBER.name());
        }
        param.setOtpParam(otpParam);
        // Whoever reads the result looks the param up under this key.
        intent.putExtra("one_time_password_param_extra", param);
        return intent;
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.expunge_user_account_info_confirm);
    }

    public String getCaptchaCode() {
        // Trimmed, and "" when the view is missing or the field is empty.
        return captchaInput != null && !TextUtils.isEmpty(captchaInput.getText()) ? captchaInput.getText().toString().trim() : "";
    }
    public String getPhoneNumber() {
        return phoneInput != null && !TextUtils.isEmpty(phoneInput.getText()) ? phoneInput.getText().toString().trim() : "";
    }

    public void restartVerification() {
        this.otpParam = null;

        if (captchaInput != null) {
            captchaInput.requestFocus();
        }

        if (resendTimer != null) {
            resendTimer.start();
        }
    }

    public void completeVerification(OtpParam otpParam) {
        this.otpParam = otpParam;
        // The stored param is what the result getters then report; the hosting activity is closed
        // right after.
        finishActivity();
    }

    @Override
    public Dialog buildDialog(int id, int extra) {
        switch (id) {
            case 9:
                // Same pattern as the other verify screens. A positive extra is the message,
                // otherwise the generic auth text is shown, and OK removes dialog 9.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(extra > 0 ? extra : R.string.expunge_user_auth_issue)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        }).create();
        }
        return super.buildDialog(id, extra);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_captcha_info) {
            // Taps during the countdown do nothing, so the SMS cannot be requested again until
            // onFinish runs.
            if (canResend) {
                ((VerifyPhonePresenter) presenter).sendSmsCode();
            }
        }
        else if (v.getId() == R.id.tv_expunge_user) {
            ((VerifyPhonePresenter) presenter).verifyCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.expunge_user_verify_binded_phone, container, false);

        presenter = new VerifyPhonePresenter(getContext(), this);

        // The plural formatter is looked up through the component locator for this fragment.
        stringFormatter = ((PluralFormatterProvider) ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class)).getFormatter();

        setToolbar((Toolbar)root.findViewById(R.id.toolbar));

        phoneInput = root.findViewById(R.id.et_phone_number);
        captchaInput = root.findViewById(R.id.et_captcha);
        captchaButton = root.findViewById(R.id.tv_captcha_info);
        confirmButton = root.findViewById(R.id.tv_expunge_user);

        captchaButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return root;
    }

    @Override
    public void onDestroyView() {
        if (resendTimer != null) {
            // Stops further ticks and onFinish, which would otherwise write into captchaButton
            // after its view is destroyed.
            resendTimer.cancel();
        }
        // Reset so a recreated view can send a code at once.
        canResend = true;
        super.onDestroyView();
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

}
