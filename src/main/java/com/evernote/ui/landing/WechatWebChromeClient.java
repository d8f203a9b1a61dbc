/*
 * Watches page titles in the WeChat QR code web view and treats any title containing 404 as a
 * failed load.
 */
package com.evernote.ui.landing;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WechatWebChromeClient extends WebChromeClient {

    final WechatQrcodeActivity activity;

    WechatWebChromeClient(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Loading is stopped and the fail layout shown; a title such as "404 Not Found" matches,
        // as does any other title holding those digits.
        if (title.contains("404")) {
            view.stopLoading();
            WechatQrcodeActivity.setFailLayoutVisible(activity, true);
        }
    }
}
