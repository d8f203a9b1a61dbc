package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Receipt;
import com.evernote.client.Account;
import com.evernote.client.AccountInfo2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account's store purchase in progress, kept across restarts so a purchase that Google Play or Amazon charged but
 * the purchase service has not confirmed is sent again. A Google purchase goes requested (the buy flow is open), then
 * pending at the service (Play returned the signed data), then done; an error or cancel clears it.
 */
public class BillingPreference {

    private static final String STATE = "PURCHASE_STATE";
    private static final String STATE_GOOGLE = "pending_google";
    private static final String STATE_SERVICE = "pending_evernote";
    private static final String REQUEST_SKU = "LAST_PURCHASE_REQUEST_SKU";
    private static final String REQUEST_PRICE = "LAST_PURCHASE_REQUEST_PRICE";
    private static final String REQUEST_CONSUMABLE = "LAST_PURCHASE_REQUEST_CONSUMABLE";
    private static final String TRANSACTION_ID = "TRANSACTION_ID";
    private static final String SKU_PURCHASED = "SKU_PURCHASED";
    private static final String SIGNED_DATA = "SIGNED_DATA";
    private static final String SIGNATURE = "SIGNATURE";
    private static final String TOKEN_TO_CONSUME = "TOKEN_TO_CONSUME";
    private static final String RESEND_FAILURES = "GOOGLE_RESEND_FAILURE_COUNT";
    private static final String AMAZON_RECEIPT = "AMAZON_RECEIPT";

    private final SharedPreferences mPrefs;

    public BillingPreference(Context context, Account account) {
        mPrefs = context.getSharedPreferences("billing_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    /** For BillingPreferenceNoOp, which overrides get and put. */
    BillingPreference() {
        mPrefs = null;
    }

    protected String get(String key) {
        Object value = mPrefs.getAll().get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** A null value removes the key. */
    protected void put(String key, String value) {
        if (value == null) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, value).apply();
        }
    }

    /** Takes over the values of the single billing preferences file that older versions kept. */
    public void loadAll(Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
        }
    }

    public void onGooglePurchaseRequested(String sku, String price, boolean consumable) {
        put(REQUEST_SKU, sku);
        put(REQUEST_PRICE, price);
        put(REQUEST_CONSUMABLE, String.valueOf(consumable));
        put(STATE, STATE_GOOGLE);
    }

    /** Play charged the purchase: its signed data waits for the purchase service; a consumable's token waits to be consumed. */
    public void onGooglePurchaseSuccessResponse(String transactionId, String sku, String signedData, String signature) {
        put(TRANSACTION_ID, transactionId);
        put(SKU_PURCHASED, sku);
        put(SIGNED_DATA, signedData);
        put(SIGNATURE, signature);
        if (isLastPurchaseRequestSkuConsumable()) {
            try {
                put(TOKEN_TO_CONSUME, new JSONObject(signedData).optString("purchaseToken", null));
            } catch (JSONException e) {
                put(TOKEN_TO_CONSUME, null);
            }
        }
        put(STATE, STATE_SERVICE);
    }

    /** The buy flow failed or was cancelled: nothing is pending any more. */
    public void onGooglePurchaseErrorResponse() {
        put(STATE, null);
        put(REQUEST_SKU, null);
        put(REQUEST_PRICE, null);
        put(REQUEST_CONSUMABLE, null);
        put(SIGNED_DATA, null);
        put(SIGNATURE, null);
    }

    /** The purchase service accepted the purchase; a consumable's token stays until it is consumed. */
    public void onGooglePurchaseSuccessAtEvernote() {
        put(STATE, null);
        put(REQUEST_SKU, null);
        put(REQUEST_CONSUMABLE, null);
        put(SIGNED_DATA, null);
        put(SIGNATURE, null);
    }

    /** The purchase service took the purchase but has not applied it yet: it stays pending and is sent again. */
    public void setBillingPendingStatus() {
        put(STATE, STATE_SERVICE);
    }

    public boolean isPurchasePendingGoogleResponse() {
        return STATE_GOOGLE.equals(get(STATE));
    }

    public boolean isPurchasePendingEvernoteProcessing(AccountInfo2 accountInfo) {
        return STATE_SERVICE.equals(get(STATE)) && get(SIGNED_DATA) != null;
    }

    public boolean isPurchasePendingConsumption() {
        return getLastPurchaseTokenToConsume() != null;
    }

    public void onConsumePurchaseSuccess() {
        put(TOKEN_TO_CONSUME, null);
    }

    public String getLastPurchaseRequestSku() {
        return get(REQUEST_SKU);
    }

    public boolean isLastPurchaseRequestSkuConsumable() {
        return Boolean.parseBoolean(get(REQUEST_CONSUMABLE));
    }

    public String getLastPurchaseTokenToConsume() {
        return get(TOKEN_TO_CONSUME);
    }

    public String getTransactionId() {
        return get(TRANSACTION_ID);
    }

    public String getSkuPurchased() {
        return get(SKU_PURCHASED);
    }

    public String getSkuPurchasePrice() {
        return get(REQUEST_PRICE);
    }

    public String getSignedData() {
        return get(SIGNED_DATA);
    }

    public String getSignature() {
        return get(SIGNATURE);
    }

    public int getGoogleResendFailureCount() {
        String count = get(RESEND_FAILURES);
        return count == null ? 0 : Integer.parseInt(count);
    }

    public void setGoogleResendFailureCount(int count) {
        put(RESEND_FAILURES, String.valueOf(count));
    }

    /** Saved before the receipt is sent, so it is sent again if the app stops first. */
    public void persistAmazonReceiptData(String userId, Receipt receipt) {
        try {
            put(AMAZON_RECEIPT, ENPurchaseServiceClient.receiptToJson(userId, receipt).toString());
        } catch (JSONException e) {
            put(AMAZON_RECEIPT, null);
        }
    }

    public String getAmazonBillingData() {
        return get(AMAZON_RECEIPT);
    }

    public boolean isAmazonTransactionInProgress() {
        return get(AMAZON_RECEIPT) != null;
    }

    public void onAmazonPurchaseSuccessAtEvernote() {
        put(AMAZON_RECEIPT, null);
    }
}
