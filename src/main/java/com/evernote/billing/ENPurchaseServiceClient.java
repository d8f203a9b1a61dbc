/*
 * Sends purchase requests to the account's server as form-encoded HTTP POSTs and returns the
 * parsed JSON reply. Each public call builds a list of name/value pairs and adds the stored
 * upgrade entry point as the offer when there is one. It then hands the list to doPost with an
 * Action; Google Play purchases go to the AndroidInAppPurchase endpoint and Amazon receipts to the
 * AmazonInAppPurchase endpoint. doPost attaches the session auth token as a cookie and as a form
 * field, appends the action name and the extend flag, and runs the reply through checkRespCode.
 * Failing response codes and network, transport or JSON errors all surface as
 * ENPurchaseServiceException.
 */
package com.evernote.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.evernote.client.AccountInfo2;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.PreferenceStore;
import com.evernote.util.ErrorReporter;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.AppServices;

import logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client library for invoking the Evernote purchase service APIs.
 */
public class ENPurchaseServiceClient  {
  protected static final Logger2 LOGGER = Logger2.create(ENPurchaseServiceClient.class);

  // Supported custom actions for invoking an Evernote purchase verification
  // service.
  enum Action {
    /**
     * Each constant's name is posted as a form field with an empty value, so renaming a constant
     * changes what the server receives.
     */
    getSkus, // Fetch the list of available SKUs
    getPendingPurchase, // Check the status of the pending purchase
    completePurchase, // Complete a pending purchase
    cancelPendingPurchase, // Cancel a pending purchase
    processReceipt, // Process an Amazon purchase receipt
    purchaseTspBusiness
  }

  // Purchase states values returned by a completed purchase.
  enum PurchaseState {
    PURCHASED, // purchase was successful
    CANCELED,
    REFUNDED; // purchase refunded

    /**
     * Maps an ordinal to a state, and any out-of-range index such as -1 or 3 yields CANCELED
     * instead of throwing; for example, 2 gives REFUNDED.
     */
    public static PurchaseState valueOf(int index) {
        PurchaseState[] values = PurchaseState.values();
        return (index >= 0 && index < values.length ? values[index] : CANCELED);
    }
  }

  // Parameter keys used by the service.
  private static final String PARAM_SIGNED_DATA = "signedData";
  /**
   * These are form field names for the POST body; PARAM_RESPONSE_CODE and
   * PARAM_PENDING_TRANSACTION_ID are also read back from the JSON reply.
   */
  private static final String PARAM_SIGNATURE = "signature";
  private static final String PARAM_SKU = "sku";
  private static final String PARAM_AZ_RECEIPT = "receipt";
  private static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";
  public static final String PARAM_PURCHASE_STATE = "purchaseState";
  public static final String PARAM_RESPONSE_CODE = "responseCode";
  public static final String PARAM_OFFER = "offer";
  public static final String PARAM_AUTH = "auth";
  public static final String PARAM_EXTEND = "extend";
  
  // Evernote-defined response codes
  public static final String SUCCESS_RESPONSE_CODE = "SUCCESS";
  /**
   * Of these codes, all but INVALID_RECEIPT are registered as successful in mSuccessResponseCodes
   * below.
   */
  public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
  public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
  public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";
  public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";
  
  /**
   * Constant names must match the server's code strings exactly, because
   * ENPurchaseServiceException maps a string with valueOf; UNKNOWN absorbs any other string.
   */
  public enum ErrorRespCode {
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
    SUBSCRIPTION_PENDING,
    UNKNOWN, // Client-defined respCode.
  }
  
  /**
   * Used as a set: only the keys matter and every value is null, and lookups are exact and
   * case-sensitive.
   */
  private static final HashMap<String, String> mSuccessResponseCodes = new HashMap<String, String>();

  static {
    mSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
    mSuccessResponseCodes.put(SUBSCRIPTION_PENDING_RESPONSE_CODE, null);
    mSuccessResponseCodes.put(PREMIUM_PENDING_RESPONSE_CODE, null);
    mSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
  }
  
  private static void addParam(ArrayList<Pair<String, String>> namedParams, String paramName,
      String paramValue) {
    namedParams.add(Pair.create(paramName, paramValue));
  }

  /**
   * A missing or empty responseCode counts as success and the reply is returned unchanged. A
   * non-empty code outside the success set throws with that code; for example, BAD_SKU throws
   * while PREMIUM_PENDING passes.
   */
  private static JSONObject checkRespCode(JSONObject resp) throws ENPurchaseServiceException {
    String respCode = resp.optString(PARAM_RESPONSE_CODE);
    if (!TextUtils.isEmpty(respCode)) {
      if (!mSuccessResponseCodes.containsKey(respCode)) {
        throw new ENPurchaseServiceException(respCode);
      }
    }
    return resp;
  }

  private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> extraParams, AccountInfo2 accountInfo) throws ENPurchaseServiceException {
    // The endpoint path is appended to the account's service URL.
    return doPost(context, action, extraParams, accountInfo.getServiceUrl() + "/AndroidInAppPurchase.action", accountInfo);
  }

  private static JSONObject doPostAmazon(Context context, Action action, ArrayList<Pair<String, String>> extraParams, AccountInfo2 accountInfo) throws ENPurchaseServiceException {
    return doPost(context, action, extraParams, accountInfo.getServiceUrl() + "/AmazonInAppPurchase.action", accountInfo);
  }

  private static JSONObject doPost(Context context, Action action, ArrayList<Pair<String, String>> extraParams, String url, AccountInfo2 accountInfo) throws ENPurchaseServiceException {
    JSONObject result = null;

    // Build the HTTP request
    Request.Builder rbuilder = JsonRequestHelper.buildAcceptLanguageRequest(url);
    
    // Set the auth cookie
    String authToken;
    // Any failure to obtain the session or its token becomes SYSTEM_ERROR before a request is
    // sent.
    try {
        authToken = EvernoteService.getSession2(context, accountInfo).getAuthenticationToken();
        rbuilder.addHeader("Cookie", "auth=" + authToken);
    } catch(Exception e) {
        LOGGER.error("Got Exception in doPost while building request",e);
        throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    }

    FormBody.Builder multipartBuilder
            = new FormBody.Builder();

    // A pair with a null name or value is reported and left out, and the request still goes out
    // without it.
    if (extraParams != null) {
      for (Pair<String, String> param : extraParams) {
        if (param.first != null && param.second != null) {
          multipartBuilder.add(param.first, param.second);
        } else {
          ErrorReporter.report(
              new Exception("ENPurchaseServiceClient.doPost Got a null param!! Total param count = "
                  + extraParams.size() + " param: param.first = " + param.first
                  + " param.second = " + param.second));
        }
      }
    }

    // The action is signalled by a field named after the enum constant with an empty value, for
    // example completePurchase=.
    multipartBuilder.add(action.name(), "");
    
    // The token is also sent in the body. An empty token is reported, but the request still
    // proceeds with the cookie alone.
    if (!TextUtils.isEmpty(authToken)) {
      multipartBuilder.add(PARAM_AUTH, authToken);
    } else {
      ErrorReporter.report(
          new Exception("ENPurchaseServiceClient.doPost Got a null authToken! "+authToken));
    }

    multipartBuilder.add(PARAM_EXTEND, String.valueOf(accountInfo.getExtendParam()));
    rbuilder.method("POST", multipartBuilder.build());
    
    // Send the request and parse the response
    boolean success = false;
    // success becomes true only after checkRespCode returns. A server error code is therefore
    // logged as unsuccessful, and the ENPurchaseServiceException it throws propagates unwrapped.
    try {
        JSONObject response = JsonRequestHelper.requestForJSON(rbuilder.build());
        result = checkRespCode(response);
        success = (result != null);
    } catch (IOException e) {
        LOGGER.error("Got IOException in doPost", e);
        throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    } catch (TTransportException e) {
        LOGGER.error("Got TTransportException in doPost", e);
        throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    } catch (JSONException e) {
        LOGGER.error("Got JSONException in doPost",e);
        throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
    } finally {
        // This runs on success and on every exception path.
        if (AppServices.features().isVerboseLoggingEnabled()) {
            LOGGER.info("HTTP POST request: " + url + "\nWas request successful?: " + success, null);
        }
    }
    
    return result;
  }

  /**
   * Completes the given purchase pending on the given SKU.
   * 
   * @param context Context
   * @param signedData Signed purchase data from Google billing
   * @param signature Purchase signature computed by Google billing
   * @param skuId Google playstore ID of the SKU being purchased
   * 
   * @return JSONObject containing the response message
   * @throws ENPurchaseServiceException
   */
  public JSONObject invokeCompletePurchase(Context context, AccountInfo2 accountInfo, String signedData,
      String signature, String skuId) throws ENPurchaseServiceException {
    DiagnosticsReporter.logIfVerbose(LOGGER, "Invoke verification service, signedData =" + signedData);
    ArrayList<Pair<String, String>> namedParams = new ArrayList<Pair<String, String>>();
    addParam(namedParams, PARAM_SIGNED_DATA, signedData);
    addParam(namedParams, PARAM_SIGNATURE, signature);
    addParam(namedParams, PARAM_SKU, skuId);
    String upgradePremiumEntryPoint =
        PreferenceStore.getString2(
            context, "action.tracker.upgrade_to_premium");
    // When no entry point is stored, the offer field is simply omitted.
    if (upgradePremiumEntryPoint != null) {
      addParam(namedParams, PARAM_OFFER, upgradePremiumEntryPoint);
    }
    LOGGER.info("invokeCompletePurchase offer:" + upgradePremiumEntryPoint + " sku:"
        + skuId, null);

    // Google Play purchases use the AndroidInAppPurchase endpoint.
    return doPost(context, Action.completePurchase, namedParams, accountInfo);
  }

  /**
   * Returns the pendingTransactionId from service for the given sku.
   * @throws ENPurchaseServiceException
   */
  public String invokeGetPendingPurchase(Context context, AccountInfo2 accountInfo, String skuid) throws ENPurchaseServiceException {
    LOGGER.debug("invokeGetPendingPurchase sku:"+skuid, null);
    
    ArrayList<Pair<String, String>> namedParams = new ArrayList<Pair<String, String>>();
    addParam(namedParams, PARAM_SKU, skuid);
    
    JSONObject response = doPost(context, Action.getPendingPurchase, namedParams, accountInfo);
    // optString returns an empty string when the field is absent, so callers get an empty id
    // rather than null.
    String txnId = response.optString(PARAM_PENDING_TRANSACTION_ID);
    LOGGER.debug("Pending txnId:"+txnId, null);
    return txnId;
  }

  public static boolean isSuccessfulResponseCode(String respCode) {
    // Unlike checkRespCode, this rejects null and the empty string, since neither is a key in the
    // success set.
    return respCode != null && mSuccessResponseCodes.containsKey(respCode);
  }

  public JSONObject processAmazonReceipt(Context context, AccountInfo2 accountInfo, String accountAuth, Receipt receipt) throws ENPurchaseServiceException, JSONException {
    // Receipt contents are logged only in non-public builds.
    if (!Evernote.isPublicBuild()) {
      LOGGER.info("Invoke processAmazonReceipt:" +receipt, null);
    }
    ArrayList<Pair<String, String>> namedParams = new ArrayList<Pair<String, String>>();
    // A JSONException from serializing the receipt reaches the caller directly and is not wrapped.
    JSONObject jsonReceipt = receiptToJson(accountAuth, receipt);
    addParam(namedParams, PARAM_AZ_RECEIPT, jsonReceipt.toString());
    String upgradePremiumEntryPoint =
        PreferenceStore.getString2(
            context, "action.tracker.upgrade_to_premium");
    if (upgradePremiumEntryPoint != null) {
      addParam(namedParams, PARAM_OFFER, upgradePremiumEntryPoint);
    }
    if (!Evernote.isPublicBuild()) {
      LOGGER.info(jsonReceipt.toString(), null);
    }
    
    return doPostAmazon(context, Action.processReceipt, namedParams, accountInfo);
  }

  /**
   * Posts an already serialized receipt string as-is; otherwise it behaves the same as
   * processAmazonReceipt.
   */
  public JSONObject processAmazonSavedReceipt(Context context, AccountInfo2 accountInfo, String jsonReceipt) throws ENPurchaseServiceException {
    if (!Evernote.isPublicBuild()) {
      LOGGER.debug("Invoke processAmazonSavedReceipt:" +jsonReceipt, null);
    }
    ArrayList<Pair<String, String>> namedParams = new ArrayList<Pair<String, String>>();
    addParam(namedParams, PARAM_AZ_RECEIPT, jsonReceipt);
    String upgradePremiumEntryPoint =
        PreferenceStore.getString2(
            context, "action.tracker.upgrade_to_premium");
    if (upgradePremiumEntryPoint != null) {
      addParam(namedParams, PARAM_OFFER, upgradePremiumEntryPoint);
    }
    if (!Evernote.isPublicBuild()) {
      LOGGER.info(jsonReceipt, null);
    }
    return doPostAmazon(context, Action.processReceipt, namedParams, accountInfo);
  }

  /**
   * Serializes an Amazon Receipt, with userId holding the passed account auth and subscription
   * dates as epoch milliseconds. A subscription period with neither date still produces an empty
   * subscriptionPeriod object.
   */
  public static JSONObject receiptToJson(String accountAuth, Receipt receipt) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("userId",accountAuth);
    json.put("itemType", receipt.getItemType());
    json.put("sku", receipt.getSku());
    json.put("token", receipt.getPurchaseToken());
    if(receipt.getSubscriptionPeriod()!=null) {
      SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
      JSONObject jsonPeriod = new JSONObject();
      if(subscriptionPeriod.getStartDate()!=null) {
        jsonPeriod.put("startDate", subscriptionPeriod.getStartDate().getTime());
      }
      if(subscriptionPeriod.getEndDate()!=null) {
        jsonPeriod.put("endDate", subscriptionPeriod.getEndDate().getTime());
      }
      json.put("subscriptionPeriod", jsonPeriod);
    }
    return json;
  }
}
