/*
 * Starts WeChat login from the landing button. It records the click and sets LandingActivity's
 * static flags: login loading, and not from one-click. Unless the account manager is busy, it then
 * shows the host's progress dialog and sends a WeChat auth request.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.tracker.Tracker2;
import com.evernote.util.AppServices;
import com.obnevio.evertask.wxapi.WechatLoginHandler;

class BobWechatLoginListener implements View.OnClickListener {

    final BobLandingFragment fragment;

    BobWechatLoginListener(BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Tracker2.trackEvent("account_login", "click_wechat_login_btn", "", null);
        LandingActivity.mWechatLoginLoading = true;
        LandingActivity.isWechatLoginFromOneClick = false;

        // The flags above are set whatever this check returns. A busy account manager only skips
        // the dialog and the request.
        if (AppServices.accountManager().isBusy()) {
            return;
        }

        ((AuthFlowHost) fragment.activity).showGenericProgressDialog();
        final WechatLoginHandler helper = new WechatLoginHandler(null);
        helper.sendWechatAuthRequest(fragment);
    }
}
