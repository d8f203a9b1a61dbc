/*
 * Posts an auth token with the platform name "weixin" to the unbind endpoint, signed by
 * WechatLoginHandler.addSignature, and returns the JSON reply; a failed request is logged and
 * gives an empty JSONObject. Unlike the bind call, it sends no session id.
 */
package com.obnevio.evertask.wxapi;

import com.evernote.util.JsonRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过 authToken 解绑用户
 */
class UnbindUserCallable implements Callable {
    final String authToken;

    UnbindUserCallable(final WechatLoginHandler handler, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {
        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(WechatLoginHandler.getServiceUrl() + "/third/auth/v1/unbindUserByAuthToken");
        FormBody.Builder paramBuilder = new FormBody.Builder();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This put is outside the try above, so a JSONException from it propagates out of call(),
        // while one from the token put is only printed.
        jsonObject.put("platform", "weixin");
        WechatLoginHandler.addSignature(jsonObject);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
        JSONObject result = null;
        try {
            result = JsonRequestHelper.requestForJSON(builder.build());
        } catch (Exception e) {
            WechatLoginHandler.LOGGER.error("verify wechat code get exception:" + e.getMessage(), null);
            result = new JSONObject();
        }
        return result;
    }
}
