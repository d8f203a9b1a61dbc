/*
 * Handles the HTTP reply for payment info on the tier carousel. A successful body is parsed into a
 * PaymentInfoModel, stored on the activity and pushed to its tier listeners.
 */
package com.evernote.ui;

import com.evernote.ui.new_tier.PaymentInfoModel;
import com.google.gson.Gson;

import httpcallback.HttpCallback2;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentInfoCallback extends HttpCallback2 {
    final NewTierCarouselActivity activity;

    PaymentInfoCallback(NewTierCarouselActivity tierCarouselActivity) {
        this.activity = tierCarouselActivity;
    }

    @Override
    public void onFailure(int code, String body) {
        this.activity.displayDataRequested = false;
    }

    @Override
    public void onSuccess(int code, String body) {
        JSONObject response;
        try {
            response = new JSONObject(body);
            String result = response.optString("result");
            int resultCode = response.optInt("resultCode");
            String resultMessage = response.optString("resultMessage");
            // optString returns the result field as text, which Gson then maps onto
            // PaymentInfoModel.
            this.activity.paymentInfo = new Gson().fromJson(result, PaymentInfoModel.class);
            this.activity.tierListeners.notifyListeners(this.activity.paymentInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request flag is cleared after a JSON parse error as well as after success, just as
        // in onFailure.
        this.activity.displayDataRequested = false;
    }
}
