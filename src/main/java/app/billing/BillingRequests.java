/*
 * Sends in-app purchase requests for an account as POST forms to the account's service URL and
 * returns the parsed JSON reply. Each public entry point builds its own parameter list and passes
 * it, with an action index, to postRequest. postRequest adds the auth token and the action flag,
 * posts the form, and checks the reply's responseCode. A token, transport or parse failure, or any
 * responseCode outside the accepted set, surfaces as BillingException. receiptToJson is separate:
 * it only serializes an Amazon receipt locally.
 */
package app.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import logging.Logger2;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.AppServices;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingRequests {
    protected static final Logger2 log = new Logger2(BillingRequests.class.getSimpleName(), null);
    /**
     * Only the keys are used; a reply whose responseCode is one of these keys counts as a success.
     */
    private static final HashMap<String, String> validResponseCodes = new HashMap<String, String>();

    static {
        validResponseCodes.put("SUCCESS", null);
        validResponseCodes.put("ALREADY_PREMIUM", null);
    }

    /**
     * Passes the reply through when responseCode is missing, empty or listed in
     * validResponseCodes; any other value, such as INVALID_RECEIPT, becomes a BillingException
     * that carries that code.
     */
    private static JSONObject checkResponseCode(JSONObject object) throws BillingException {
        String strResCode = object.optString("responseCode");
        if (!TextUtils.isEmpty(strResCode) && !validResponseCodes.containsKey(strResCode)) {
            throw new BillingException(strResCode);
        }
        return object;
    }

    /**
     * Used by the non-Amazon calls: posts to AndroidInAppPurchase.action under the account's
     * service URL.
     */
    private static JSONObject postAndroidPurchase(Context context, int upgradeType, ArrayList<Pair<String, String>> params, AccountInfo2 accountInfo) throws BillingException {
        return postRequest(context, upgradeType, params, accountInfo.getServiceUrl() + "/AndroidInAppPurchase.action", accountInfo);
    }

    /**
     * upgradeType selects the action flag below and must be 1 to 6; the caller's params go into
     * the form first, then the flag, auth and extend fields.
     */
    private static JSONObject postRequest(Context context, int upgradeType, ArrayList<Pair<String, String>> params, String urlPath, AccountInfo2 accountInfo) throws BillingException {
        boolean requestOK = false;
        String authToken;
        Request.Builder httpHead = JsonRequestHelper.buildAcceptLanguageRequest(urlPath);
        try {
            // The session token is sent twice, as an auth cookie here and as the auth form field
            // below; a failure to get it is reported as SYSTEM_ERROR before anything is sent.
            authToken = EvernoteService.getSession2(context, accountInfo).getAuthenticationToken();
            httpHead.addHeader("Cookie", "auth=" + authToken);
        } catch (Exception e) {
            log.error("ENAndroidBilling:Got Exception in doPost while building request", e);
            throw new BillingException(ResponseCode.SYSTEM_ERROR);
        }
        FormBody.Builder requestBodyBuilder = new FormBody.Builder();
        if (params != null) {
            for (Pair<String, String> pair : params) {
                requestBodyBuilder.add((String) pair.first, (String) pair.second);
            }
        }
        // upgradeType is a 1-based index into these action names, sent as a field with an empty
        // value: 2 selects getPendingPurchase, 3 completePurchase and 5 processReceipt. Values
        // outside 1 to 6 throw ArrayIndexOutOfBoundsException.
        requestBodyBuilder.add(new String[]{"getSkus", "getPendingPurchase", "completePurchase", "cancelPendingPurchase", "processReceipt", "purchaseTspBusiness"}[upgradeType - 1], "");
        requestBodyBuilder.add("auth", authToken);
        requestBodyBuilder.add("extend", String.valueOf(accountInfo.getExtendParam()));
        httpHead.method("POST", requestBodyBuilder.build());
        try {
            JSONObject jsonObj = JsonRequestHelper.requestForJSON(httpHead.build());
            // A rejected responseCode throws BillingException here; it passes the catch blocks
            // below unchanged and leaves requestOK false for the log.
            checkResponseCode(jsonObj);
            requestOK = true;
            return jsonObj;
        } catch (IOException e) {
            log.error("ENAndroidBilling:Got IOException in doPost", e);
            throw new BillingException(ResponseCode.SYSTEM_ERROR);
        } catch (TTransportException transportException) {
            log.error("ENAndroidBilling:Got TTransportException in doPost", transportException);
            throw new BillingException(ResponseCode.SYSTEM_ERROR);
        } catch (JSONException e) {
            log.error("ENAndroidBilling:Got JSONException in doPost", e);
            throw new BillingException(ResponseCode.SYSTEM_ERROR);
        } finally {
            // Runs on success and on every failure, so the debug log records each POST together
            // with its outcome.
            if (AppServices.features().isLoggingEnabled()) {
                log.debug("HTTP POST request: " + urlPath + "\nWas request successful?: " + (requestOK), null);
            }
        }
    }

    public static String getPendingPurchase(Context context, AccountInfo2 accountInfo, String offerSku) throws BillingException {
        log.info("ENAndroidBilling:invokeGetPendingPurchase sku:" + offerSku, null);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("sku", offerSku));
        // Action 2 is getPendingPurchase; optString yields an empty string when the reply has no
        // pendingTransactionId.
        String txnId = postAndroidPurchase(context, 2, params, accountInfo).optString("pendingTransactionId");
        log.debug("ENAndroidBilling: Pending txnId:" + txnId, null);
        return txnId;
    }

    public static JSONObject processAmazonReceipt(Context context, AccountInfo2 accountInfo, String receipt) throws BillingException, JSONException {
        log.debug("ENAndroidBilling:Invoke processAmazonReceipt:" + receipt, null);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("receipt", receipt));
        // A stored offer value, when present, is sent as an extra offer field; when it is null the
        // field is left out.
        String offer = PreferenceStore.getString2(context, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            params.add(Pair.create("offer", offer));
        }
        // Action 5 (processReceipt), posted to the Amazon endpoint rather than the shared Android
        // one.
        return postRequest(context, 5, params, accountInfo.getServiceUrl() + "/AmazonInAppPurchase.action", accountInfo);
    }

    public static JSONObject processGoogleReceipt(Context context, AccountInfo2 accountInfo, String signedData, String signature) throws BillingException, JSONException {
        log.debug("Invoke processGoogleReceipt signedData =" + signedData + " signature =" + signature, null);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(Pair.create("signedData", signedData));
        params.add(Pair.create("signature", signature));
        String offer = PreferenceStore.getString2(context, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            params.add(Pair.create("offer", offer));
        }
        // Action 3 sends completePurchase with the signed data, its signature and the optional
        // offer.
        return postAndroidPurchase(context, 3, params, accountInfo);
    }

    /**
     * Builds the JSON locally and sends no request; subscriptionPeriod is added only when the
     * receipt has one, and its start and end appear as getTime() values only when they are set.
     */
    public static JSONObject receiptToJson(String userId, Receipt receipt) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("userId", userId);
        root.put("itemType", receipt.getItemType());
        root.put("sku", receipt.getSku());
        root.put("token", receipt.getPurchaseToken());
        if (receipt.getSubscriptionPeriod() != null) {
            SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
            JSONObject period = new JSONObject();
            if (subscriptionPeriod.getStartDate() != null) {
                period.put("startDate", subscriptionPeriod.getStartDate().getTime());
            }
            if (subscriptionPeriod.getEndDate() != null) {
                period.put("endDate", subscriptionPeriod.getEndDate().getTime());
            }
            root.put("subscriptionPeriod", period);
        }
        return root;
    }

    /**
     * Codes the server may return; only SUCCESS and ALREADY_PREMIUM pass checkResponseCode, and
     * local request failures use SYSTEM_ERROR.
     */
    public enum ResponseCode {
        SUCCESS,
        ALREADY_PREMIUM,
        PREMIUM_PENDING,
        TRANSACTION_ID_IN_USE,
        INVALID_RECEIPT,
        BAD_SKU,
        INVALID_AUTH,
        SYSTEM_ERROR,
        SERVICE_UNAVAILABLE,
        NOT_PREMIUM,
        NOT_EXTENDABLE,
        SUBSCRIPTION_PENDING
    }
}
