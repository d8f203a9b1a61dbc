package com.obnevio.evertask.wxapi;

import android.content.Context;

import org.json.JSONObject;

/**
 * Outcome of checking a WeChat auth code with the service (WechatLoginHandler.verifyWechatAuth):
 * the WeChat account is bound (reply code 200), not bound yet (202), or the check failed.
 */
public interface WechatLoginCallback {
    void onSuccess(JSONObject response);

    void onNeedRegister();

    void onFailure(String message);

    /**
     * The context the failure message is read from; without one no failure is reported.
     */
    Context getContext();
}
