/*
 * Posts the WeChat login session id together with an account auth token to the bind endpoint and
 * returns the parsed JSON reply. The body is passed to WechatLoginHandler.addSignature after its
 * fields are set. Any request or parse error is logged and turns into an empty JSONObject, so
 * callers see a failure only as missing keys.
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
 * 通过 authToken 绑定用户
 */
class BindUserCallable implements Callable {
    final String authToken;

    BindUserCallable(final WechatLoginHandler handler, String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Object call() throws Exception {
        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(WechatLoginHandler.getServiceUrl() + "/third/auth/v1/bindUserByAuthToken");
        FormBody.Builder paramBuilder = new FormBody.Builder();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessionId", WechatLoginHandler.sessionId);
            jsonObject.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WechatLoginHandler.addSignature(jsonObject);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
        JSONObject result = null;
        try {
            result = JsonRequestHelper.requestForJSON(builder.build());
        } catch (Exception e) {
            WechatLoginHandler.LOGGER.error("verify wechat code get exception:" + e.getMessage(), null);
            result = new JSONObject();
        }
        // The result is never null; it comes back as a plain Object because the class implements
        // the raw Callable.
        return result;
    }
}
