/*
 * Requests the native cashier data for an account from its shard-specific AndroidPayment endpoint,
 * with the isNewPaymentEnabled flag, and returns the parsed JSON. The activity is held through a
 * weak reference so a pending call doesn't keep it alive. A missing, destroyed or finishing
 * activity leads straight to an empty object, and every path returns a non-null JSONObject, so a
 * failure looks like empty data to the caller.
 */
package com.evernote.payment;

import android.app.Activity;

import com.evernote.client.AccountInfo2;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.PreferenceStore;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

class NativePaymentDataCallable implements Callable {
    final AccountInfo2 accountInfo;
    final WeakReference activityRef;

    NativePaymentDataCallable(WeakReference activityRef, AccountInfo2 accountInfo) {
        this.activityRef = activityRef;
        this.accountInfo = accountInfo;
    }

    @Override
    public Object call() throws Exception {

        // Stops before any network work if the screen is already gone.
        if (activityRef == null || activityRef.get() == null
                || ((Activity)activityRef.get()).isDestroyed()
                || ((Activity)activityRef.get()).isFinishing()) {
            return new JSONObject();
        }
        // Replaces the {SHARDID} placeholder with the account's shard id; for shard "s1" the path
        // becomes /shard/s1/thirdpartypay/AndroidPayment.action.
        Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(accountInfo.getServiceUrl() + "/shard/{SHARDID}/thirdpartypay/AndroidPayment.action".replace("{SHARDID}", accountInfo.getShardId()));
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The referent is read again because the weak reference may have been cleared since the
        // check above.
        Activity activity = (Activity)activityRef.get();
        if (activity == null) {
            return new JSONObject();
        }
        String authenticationToken = com.evernote.client.EvernoteService.getSession2(activity, accountInfo).getAuthenticationToken();
        String offer = PreferenceStore.getString2(activity, "action.tracker.upgrade_to_premium");
        formBuilder.add("auth", authenticationToken);
        formBuilder.add("offer", offer);
        formBuilder.add("isNewPaymentEnabled", "true");
        builder.method("POST", formBuilder.build());
        JSONObject cashierData = null;
        // Failures are only logged here; there is no toast and no dialog to dismiss, unlike
        // DisplayDataCallable.
        try {
            cashierData = JsonRequestHelper.requestForJSON(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PaymentActivity.LOG.error("get native payment cashier data error", null);
        }
        return cashierData == null ? new JSONObject() : cashierData;
    }
}
