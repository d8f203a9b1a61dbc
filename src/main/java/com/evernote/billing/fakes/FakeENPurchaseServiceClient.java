/*
 * Stands in for the purchase service client without making any network call. Completing a purchase
 * returns a JSON result marked purchased and successful and shows a toast. A pending purchase
 * request returns a fresh random payload, and both Amazon receipt methods throw
 * UnsupportedOperationException.
 */
package com.evernote.billing.fakes;

import android.content.Context;
import android.widget.Toast;


import com.amazon.inapp.purchasing.Receipt;
import com.evernote.Evernote;
import com.evernote.billing.Consts;
import com.evernote.billing.ENPurchaseServiceClient;
import com.evernote.billing.ENPurchaseServiceException;
import com.evernote.client.AccountInfo2;
import com.evernote.util.ToastUtils;

import logging.Logger2;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mock implementation of purchase service, allows debugging UX flows w/out (re)delivering a valid receipt.
 */
public class FakeENPurchaseServiceClient extends ENPurchaseServiceClient {

    protected static final Logger2 LOGGER = Logger2.forClass(FakeENPurchaseServiceClient.class);

    @Override
    public JSONObject invokeCompletePurchase(Context context, AccountInfo2 accountInfo, String paymentToken, String macBase64, String sku) throws ENPurchaseServiceException {
        LOGGER.info("fake: invokeCompletePurchase account = " + accountInfo.getAccount() + " sku = " + sku, null);
        JSONObject result = new JSONObject();
        try {
            // Uses the enum constant's name, so the stored value is the string PURCHASED.
            result.put("purchaseState", Consts.PurchaseState.PURCHASED.name());
            result.put("responseCode", "SUCCESS");
        } catch (JSONException e) {
            // Wrapped as unchecked since the override only declares ENPurchaseServiceException.
            throw new RuntimeException("JSON EXCEPTION IN FAKE CLIENT", e);
        }
        ToastUtils.showText("Fake purchase completed for " + accountInfo.getUsername() + "! (Account will not be upgraded.)", Toast.LENGTH_LONG);

        return result;
    }

    @Override
    public String invokeGetPendingPurchase(Context context, AccountInfo2 accountInfo, String sku) throws ENPurchaseServiceException {
        // A new UUID per call, so no two pending purchases share a payload.
        String payload = UUID.randomUUID().toString();
        return payload;
    }

    @Override
    public JSONObject processAmazonReceipt(Context context, AccountInfo2 accountInfo, String macBase64, Receipt receipt) throws ENPurchaseServiceException, JSONException {
        throw new UnsupportedOperationException("NOT SUPPORTED YET");
    }

    @Override
    public JSONObject processAmazonSavedReceipt(Context context, AccountInfo2 accountInfo, String userId) throws ENPurchaseServiceException {
        // The user id is only logged outside public builds; the call throws either way.
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("Invoke processAmazonSavedReceipt:" + userId, null);
        }
        throw new UnsupportedOperationException("NOT SUPPORTED YET");
    }
}
