package com.evernote.ui;

import com.evernote.ui.new_tier.PaymentInfoModel;
import com.google.gson.Gson;

import httpcallback.HttpCallback2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores payment info from the server and notifies tier listeners; the request flag is cleared
 * either way.
 */
class PaymentInfoCallback extends HttpCallback2 {
    final NewTierCarouselActivity activity;

    PaymentInfoCallback(NewTierCarouselActivity tierCarouselActivity) {
        this.activity = tierCarouselActivity;
    }

    @Override
    public void onFailure(int code, String str) {
        this.activity.displayDataRequested = false;
    }

    @Override
    public void onSuccess(int code, String str) {
        JSONObject response;
        try {
            response = new JSONObject(str);
            String optString = response.optString("result");
            int optInt = response.optInt("resultCode");
            String optString2 = response.optString("resultMessage");
            // The result field is parsed with Gson; if it is missing, optString returns an empty
            // string.
            this.activity.paymentInfo = new Gson().fromJson(optString, PaymentInfoModel.class);
            this.activity.tierListeners.notifyListeners(this.activity.paymentInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared after a JSON error as well, so a new request can be made.
        this.activity.displayDataRequested = false;
    }
}
