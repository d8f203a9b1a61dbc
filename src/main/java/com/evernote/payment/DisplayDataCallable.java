/*
 * Fetches the cashier display data for the payment fragment by posting the session token, the
 * stored upgrade offer, the promo code and a getDisplayData flag to the account's AndroidPayment
 * endpoint. It runs on an IO thread started by PaymentDataRequest and removes progress dialog 828,
 * which that request showed. It always returns a JSONObject, so the consumer can bind the result
 * directly.
 */
package com.evernote.payment;

import android.view.Gravity;

import com.evernote.util.JsonRequestHelper;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class DisplayDataCallable implements Callable {

    final PaymentDataRequest holder;
    DisplayDataCallable(PaymentDataRequest holder) {
        this.holder = holder;
    }

    @Override
    public Object call() throws Exception {

        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(holder.fragment.getAccount().getAccountInfo().getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The session and its token are read on this worker thread, before the request is sent.
        String authenticationToken = com.evernote.client.EvernoteService.getSession2(holder.fragment.getContext(), holder.fragment.getAccount().getAccountInfo()).getAuthenticationToken();
        String offer = PreferenceStore.getString2(holder.fragment.getContext(), "action.tracker.upgrade_to_premium");
        formBuilder.add("auth", authenticationToken);
        formBuilder.add("offer", offer);
        formBuilder.add("getDisplayData", "true");
        formBuilder.add("promoCode", holder.promoCode);
        builder.method("POST", formBuilder.build());
        JSONObject cashierData = null;
        // A failed request is logged and toasted but not rethrown, so the error handler in
        // PaymentDataRequest isn't reached from here; the call goes on to return an empty object.
        try {
            cashierData = JsonRequestHelper.requestForJSON(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PaymentDataRequest.logger.error("get native payment cashier data error", null);
            ToastUtils.showResourceAtGravity(R.string.yx_payment_fetch_fail, 0, Gravity.NO_GRAVITY);
        }
        // The dialog is dismissed whether or not the request succeeded; this is skipped if the
        // fragment has no activity.
        if (holder.fragment.getActivity() != null) {
            ((PaymentActivity)holder.fragment.getActivity()).betterRemoveDialog(828);
        }
        if (cashierData == null) {
            cashierData = new JSONObject();
        }
        return cashierData;
    }
}
