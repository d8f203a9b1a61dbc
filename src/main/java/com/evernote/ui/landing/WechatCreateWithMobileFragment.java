/*
 * A mobile-number sign-up screen reached from WeChat login, built on MobileCreateFragment with its
 * own layout and dialogs. The sign-up button validates the number, asks WechatLoginHandler for the
 * WeChat account status, and then either shows the session-expired dialog or starts mobile
 * sign-up. The captcha button checks whether the number is already registered. Its dialogs let the
 * user bind an existing account through LandingActivityV7's login page, or continue with the
 * phone. The casts here require the host activity to be a LandingActivityV7.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.PasswordResetUtils;
import com.obnevio.evertask.wxapi.WeChatUnbindCallback;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.oldEverTask.R;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import app.account2.BootstrapProfile;

public class WechatCreateWithMobileFragment extends MobileCreateFragment {

    /**
     * Created in initViews with this fragment passed to it. onClick relies on initViews having run
     * first.
     */
    private WechatLoginHandler wechatApiHelper;
    private View bindExistingAccountView;

    @Override
    public int getDialogId() {
        return 975;
    }

    @Override
    public void onProfileSelected(BootstrapProfile profile) {

    }

    @Override
    public Dialog buildDialog(int i) {
        // Ids other than 984, 985, 986 and 988 go to MobileCreateFragment's buildDialog.
        switch (i) {
            // Both already-exists ids share this dialog. Confirm opens the login page with flags
            // false, false, true, true, false; cancel only closes the dialog.
            case 984:
            case 985:
                //show account already exists dialog
                Tracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                return new ENAlertDialogBuilder(this.activity).setTitle(R.string.binding_account_already_exist).setMessage(R.string.binding_login_to_bind_wechat).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                    }
                }).setNegativeButton(R.string.cancel, null).create();
            // Built when onClick sees a 404 status response. OK still proceeds to mobile sign-up.
            case 988:
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.wechat_auth_expire_title)
                        .setMessage(R.string.wechat_auth_expire_desc)
                        .setPositiveButton(this.getString(R.string.ok), (dialog, which) -> {
                            // The number is read when OK is tapped, not when the dialog was built.
                            final String mobile = mobileInput.getText().toString();
                            startMobileSignUp(mobile);
                            Tracker2.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                        })
                        .setCancelable(true)
                        .create();

            // The two-factor dialog. Confirm goes through registerWithMobile, not
            // startMobileSignUp.
            case 986: {
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.mobile_used_twofactor_confirm_reg, (dialog, which) -> registerWithMobile(mobileInput.getText().toString()))
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            }
            default:
                return super.buildDialog(i);
        }
    }

    @Override
    protected void initViews(View view, Bundle bundle) {
        super.initViews(view, bundle);
        // A new handler is created on each view creation, replacing any earlier one.
        wechatApiHelper = new WechatLoginHandler(this);
        mobileInput.requestFocus();
        mobileInput.setFocusableInTouchMode(true);
        // Removes any click listener the base setup attached to the number field.
        mobileInput.setOnClickListener(null);
        bindExistingAccountView = view.findViewById(R.id.mobile_bind_existing_account);
        bindExistingAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false, false, false, true, false);
                Tracker2.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
            }
        });
        // These two buttons route to this class's onClick. Ids it does not handle fall back to
        // super.onClick.
        view.findViewById(R.id.mobile_sign_up_button).setOnClickListener(this);
        view.findViewById(R.id.landing_generate_captcha).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates this screen's own layout, then runs the same initViews as the base.
        View view = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Read once per click. The status callback captures this value, so the checked number is
        // the one that gets signed up.
        final String mobile = mobileInput.getText().toString();
        if (id == R.id.landing_generate_captcha) {
            wechatApiHelper.checkPhoneRegistration(mobile, v.getContext());
            Tracker2.trackEvent("account_signup", "wechat_signup", "get_sms_code", null);
        } else if (id == R.id.mobile_not_get_otp) {
            NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(mobile);
            notGetOTPFragment.setListener(getSmsView());
            notGetOTPFragment.setFromWechat(true);
            notGetOTPFragment.show(getParentFragmentManager(), "NotGetOTPFragment");

            Tracker2.trackEvent("account_signup", "wechat_signup", "get_verification_code_help", null);
        } else if (id == R.id.mobile_sign_up_button) {
            // An invalid number shows a login error and sends no status request.
            boolean isValidPhone = PasswordResetUtils.INSTANCE.isValidPhoneNumber(mobile);
            if (isValidPhone) {
                //check wechat session expired
                //show dialog if expired, otherwise go to mobile register
                wechatApiHelper.fetchAccountStatus(new WeChatUnbindCallback() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        // optInt returns 0 when code is missing, so such a response is treated as
                        // not expired and goes on to sign-up.
                        int code = resp.optInt("code");
                        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                            //wechat session expired
                            activity.betterShowDialog(988);
                            Tracker2.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                        } else {
                            startMobileSignUp(mobile);
                            Tracker2.trackEvent("account_signup", "wechat_signup", "signup_with_phone", null);
                        }
                    }
                });
            } else {
                ((LandingActivityV7) activity).showLoginError(activity.getString(R.string.landing_not_found_mobile_phone));
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // activity may still be null if the visibility hint arrives before the fragment is
        // attached, so registration with the activity is skipped in that case.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).hideLandingContent();
        }
    }

    /**
     * Registers with whatever the number field holds. Unlike the sign-up button, it does no
     * validation and no status check.
     */
    public void signUpWithPhone() {
        String mobile = mobileInput.getText().toString();
        registerWithMobile(mobile);
    }
}
