/*
 * Handles a WeChat binding reply: it closes dialog 8, shows dialog 11 only for code 423, and
 * always refreshes the binding status.
 */
package com.obnevio.wallet;

import org.json.JSONObject;

import com.obnevio.evertask.wxapi.WeChatUnbindCallback;

class WechatBindingCallback implements WeChatUnbindCallback {
    final WechatBindingBaseActivity activity;

    WechatBindingCallback(WechatBindingBaseActivity wechatBindingBaseActivity) {
        this.activity = wechatBindingBaseActivity;
    }

    @Override
    public void onResponse(JSONObject response) {
        activity.removeDialog(8);
        // A missing code reads as 0, which shows no dialog.
        int optInt = response.optInt("code");
        if  (optInt != 200) {
            if (optInt == 423) {
                activity.showDialog(11);
            }
        }
        activity.refreshBindingStatus();
    }
}
