package com.obnevio.evertask.wxapi;

import org.json.JSONObject;

/**
 * Receives the JSON reply of a WeChat bind, unbind or account-status request, on the main thread.
 */
public interface WeChatUnbindCallback {
    void onResponse(JSONObject response);
}
