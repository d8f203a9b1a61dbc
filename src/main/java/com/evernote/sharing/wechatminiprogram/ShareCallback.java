package com.evernote.sharing.wechatminiprogram;

/**
 * Told when the account has a bound phone number, so a mini-program share can go ahead.
 */
public interface ShareCallback {
    void onComplete();
}
