package com.evernote.ui.landing;

import android.view.View;

import com.obnevio.oldEverTask.R;

/**
 * The sign-in page shown after a WeChat authorisation that no account is bound to yet (page 4):
 * signing in here binds WeChat to the account, and "create account" goes to the WeChat sign-up.
 */
public class LoginFragmentFromWechat extends LoginFragmentV7 {

    /**
     * Tells the user that this sign-in binds WeChat and starts from an empty password.
     */
    public void prepareWechatLogin() {
        if (this.yxLoginMessageView != null) {
            this.yxLoginMessageView.setText(R.string.binding_login_to_bind_wechat);
            this.yxLoginMessageView.setVisibility(View.VISIBLE);
        }
        if (this.passwordView != null) {
            this.passwordView.setText("");
        }
    }
}
