/*
 * Asks the login status endpoint about the current WeChat session, sending the shared session id
 * and a fixed channel id, signed by WechatLoginHandler.addSignature, and returns the JSON reply. A
 * failed request yields an empty JSONObject after logging.
 */
package com.obnevio.evertask.wxapi;

import com.evernote.util.JsonRequestHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 校验第三方账号登录状态
 */
class LoginStatusCallable implements Callable {
    LoginStatusCallable(final WechatLoginHandler handler) {
    }

    @Override
    public Object call() throws Exception {
        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(WechatLoginHandler.getServiceUrl() + "/third/auth/v1/loginStatusCheck");
        JSONObject jsonObject = new JSONObject();
        // These puts sit outside any try, so a JSONException here leaves call() as an exception
        // rather than an empty result.
        jsonObject.put("sessionId", WechatLoginHandler.sessionId);
        jsonObject.put("channelId", "WECHAT_APP_ID_PLACEHOLDER");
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
