/*
 * Drives the registration screen reached from WeChat sign-in, built on RegistrationFragment. An
 * entered email is looked up first: an existing password account opens dialog 1053, which sends
 * the user to log in and bind instead, and any other result continues at the emailValidation step.
 * Submitting first fetches the WeChat account status; code 404 shows dialog 1064, whose OK button
 * leads to signUpWithEmail, the same path taken for any other code. The host activity is cast to
 * LandingActivityV7, or to LandingActivity in showLoginPage2, so the fragment assumes that host.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.tracker.Tracker2;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.evertask.wxapi.WeChatUnbindCallback;
import com.obnevio.evertask.wxapi.WechatLoginHandler;
import com.obnevio.oldEverTask.R;

import app.account2.LoginStatus;
import app.account2.UserStatus;
import app.reset.IdentityCallback;
import app.reset.IdentityLookup;

import org.json.JSONObject;

public class RegistrationFragmentFromWechat extends RegistrationFragment {

    @Override
    public void bindViews(ViewGroup container) {
        // The parent binding runs first; the hint and button listener below are applied on top of
        // it.
        super.bindViews(container);
        emailEdit.setHint(R.string.wechat_input_email_hint);
        // The bind-existing-account button leaves registration for the host's login page.
        container.findViewById(R.id.landing_bind_exist_account_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false, false, false, true, false);
            }
        });
    }

    @Override
    protected void submitEmailCheck(String email, LandingMarker landingMarker) {
        IdentityLookup identityLookup = new IdentityLookup();
        identityLookup.lookupIdentity(email, new IdentityCallback() {

            @Override
            public void onIdentityResult(UserStatus userStatus) {
                // The null check comes first, so a missing result never reaches getLoginStatus;
                // only PASSWORD opens dialog 1053.
                if (userStatus != null && userStatus.getLoginStatus().equals(LoginStatus.PASSWORD)) {
                    showDialogOf(RegistrationFragmentFromWechat.this, 1053);
                } else {
                    // Any other login status, including none or a failed lookup, continues
                    // registration at the email validation step.
                    showPageForStep(RegistrationFragmentFromWechat.this, null, "emailValidation");
                }
            }
        });
    }

    @Override
    public String getEmail() {
        // Returns the raw field text, untrimmed; an empty field gives "".
        return emailEdit.getText().toString();
    }

    @Override
    protected void showLoginPage2() {
        ((LandingActivity) activity).showLoginPage(false, true, false, true, false);
    }

    @Override
    public Dialog buildDialog(int id) {
        // Unknown ids fall out of the switch and return null.
        switch (id) {
            case 1053:
                // The event is logged each time this dialog is built, before it is shown.
                Tracker2.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account", null);
                return new ENAlertDialogBuilder(activity).setTitle(R.string.binding_account_already_exist)//
                        .setMessage(R.string.binding_login_to_bind_wechat)//
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            // Unlike the bind button, this call sets the third flag of
                            // showLoginPage.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((LandingActivityV7) activity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)//
                        .create();
            // Shown from submit2 when the status code is 404; OK still continues with email
            // sign-up, while cancelling skips it.
            case 1064:
                return new ENAlertDialogBuilder(activity).setTitle(R.string.wechat_auth_expire_title)//
                        .setMessage(R.string.wechat_auth_expire_desc)//
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signUpWithEmail();
                            }
                        })
                        .setCancelable(true)//
                        .create();
        }
        return null;
    }

    @Override
    public void refreshYxRegisterMsg() {
        super.refreshYxRegisterMsg();
        // Guarded because the parent may leave this view unset; when it exists it is hidden after
        // the parent's refresh.
        if (yxRegisterMsgView != null) {
            yxRegisterMsgView.setVisibility(TextView.GONE);
        }
    }

    @Override
    protected void submit2() {
        WechatLoginHandler wechatHandler = new WechatLoginHandler(null);
        wechatHandler.fetchAccountStatus(new WeChatUnbindCallback() {
            @Override
            public void onResponse(JSONObject object) {
                // optInt yields 0 when "code" is absent, so {"code":404} opens dialog 1064, while
                // {} becomes 0 and signs up directly.
                int code = object.optInt("code");
                if (code == 404) {
                    activity.betterShowDialog(1064);
                    Tracker2.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                } else {
                    signUpWithEmail();
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.landing_registration_fragment_from_wechat;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clears the click listener on the email field, so tapping it only edits the text.
        emailEdit.setOnClickListener(null);
        passwordEdit.setText("");
        return view;
    }

    protected void signUpWithEmail() {
        Tracker2.trackEvent("account_signup", "wechat_signup", "signup_with_email", null);
        int flag = WechatLoginHandler.NO_FLAGS;
        // Calls the parent's submit2 directly, not this class's override, so the WeChat status
        // check is not repeated and cannot loop.
        super.submit2();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when shown and attached: registers this fragment as current and hides the
        // landing content.
        if (isVisibleToUser && activity != null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).hideLandingContent();
        }
    }
}
