/*
 * On click, restarts the WeChat login through startWechatLogin rather than closing the QR code
 * activity.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatBackClickListener implements View.OnClickListener {

    final WechatQrcodeActivity activity;

    WechatBackClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startWechatLogin();
    }
}
