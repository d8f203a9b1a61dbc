/*
 * Closes the WeChat QR code activity on click, without setting a result here.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatCloseClickListener implements View.OnClickListener {

    final WechatQrcodeActivity activity;

    WechatCloseClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
