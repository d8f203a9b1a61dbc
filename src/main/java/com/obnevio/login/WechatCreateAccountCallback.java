/*
 * Handles the result of LoginHelper.createWechatUser for LoginWechatCreateAccountActivity. On
 * success it finishes the activity with result 1025 and carries any authentication token found in
 * the reply. On error it only logs.
 */
package com.obnevio.login;

import android.content.Intent;

import com.evernote.client.tracker.Tracker2;

import org.json.JSONObject;

class WechatCreateAccountCallback implements LoginHelper.CreateUserCallback {

    final LoginWechatCreateAccountActivity activity;

    WechatCreateAccountCallback(LoginWechatCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject data) {

        Tracker2.trackEvent(
                "account_signup",
                "wechat_signup",
                "create_account_directly",
                null);
        Intent intent = new Intent();
        // For example, {"content":{"authenticationToken":"t"}} puts "t" in the extra. An empty
        // object, which arrives after a failed request, finishes with 1025 and no token.
        if (data.has("content") && data.optJSONObject("content").has("authenticationToken")) {
            intent.putExtra(
                    "authenticationToken",
                    data.optJSONObject("content").optString("authenticationToken")
            );
        }
        activity.setResult(1025, intent);
        activity.finish();
    }

    @Override
    public void onError(Exception exception) {
        // The activity stays open here; the later onSuccess call with an empty object finishes it.
        LoginWechatCreateAccountActivity.getLoginLogger().error(new StringBuilder("verify wechat code get exception:")
                .append(exception.getMessage())
                .toString(), null
        );
    }
}
