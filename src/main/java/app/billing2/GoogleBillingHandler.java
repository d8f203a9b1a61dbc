/*
 * Sends Google Play purchase receipts to the server and settles the local pending transaction from
 * the reply. sendPurchase checks that the transaction's extras carry both the signed data and the
 * signature. It then hands them to BillingDispatcher, and the callbacks decide whether
 * BillingTransactionManager records success, records a pending result, starts the retry thread, or
 * drops the transaction and notifies the user. consumeSku is a separate path that consumes an
 * owned in-app item through the Play billing service. When that call succeeds, it adds the
 * transaction to the manager.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.billing.BillingServiceClient;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.Consts;
import com.evernote.client.Account;
import com.evernote.util.NotificationUtil;

import java.util.HashMap;

import com.android.vending.billing.IInAppBillingService;
import app.billing.BillingRequests.ResponseCode;
import dispatch.BillingDispatcher;
import logging.Logger2;
import billing.transaction.BillingTransaction;
import billing.transaction.BillingTransactionManager;

/**
 * handler for raw google purchases
 */
public class GoogleBillingHandler implements BillingProvider {

    /**
     * Shared by every instance and by the anonymous callbacks created in sendPurchase and
     * consumeSku.
     */
    protected static final Logger2 LOG = new Logger2(GoogleBillingHandler.class.getSimpleName(), null);

    public GoogleBillingHandler(Account account, String itemType) {
        this.account = account;
        // Only the subscription item type is accepted; any other value, null included, makes the
        // constructor throw before the object can be used. The account is stored first, and for
        // "subs" its BillingUtil is asked to fetch SKU prices, so a null account fails here too.
        if ("subs".equals(itemType)) {
            account.getBillingUtil().fetchGooglePlaySkuPrices();
        } else {
            throw new RuntimeException("invalid google billing param:" + itemType);
        }
    }

    /**
     * Indexed by the numeric Play billing response code, so the array position must match the
     * code; index 2 holds a filler entry to keep codes 3 to 8 aligned.
     */
    private static final String[] RESPONSE_CODE_NAMES = new String[]{
            "BILLING_RESPONSE_RESULT_OK",                   //0
            "BILLING_RESPONSE_RESULT_USER_CANCELED",        //1
            "PLACE_HOLDER",                                 //2
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",  //3
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",     //4
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",      //5
            "BILLING_RESPONSE_RESULT_ERROR",                //6
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",   //7
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"        //8
    };

    /**
     * Used by the success callback to update the commerce tracker and by the failure callback to
     * notify about a failed purchase.
     */
    protected Account account;

    /**
     * Returns the readable name for a response code. A code outside 0..8, such as -1 or 9, makes
     * the array access throw; that is caught and the empty string is returned.
     */
    public static String responseCodeName(int code) {
        try {
            return RESPONSE_CODE_NAMES[code];
        } catch (Exception ignored) {

        }
        return "";
    }

    @Override
    public void sendPurchase(BillingTransaction transaction) throws Exception {
        LOG.debug("ENAndroidBilling:retrySendingBillingInformation:sending purchase receipt to en-server", null);
        BillingTransaction billingTransaction = transaction;
        HashMap<String, String> extras = billingTransaction.getExtras();
        // Missing extras, or an empty or null signed data or signature, stop the method with this
        // package's BillingException before anything is dispatched.
        if (null == extras) {
            LOG.debug("ENAndroidBilling:retrySendingBillingInformation:no extras found", null);
            throw new BillingException("no extras");
        }
        String googleBillingSignData = extras.get("GOOGLE_BILLING_SIGNED_DATA");
        if (TextUtils.isEmpty(googleBillingSignData)) {
            throw new BillingException("no GOOGLE_BILLING_SIGNED_DATA");
        }
        String googleBillingSignature = extras.get("GOOGLE_BILLING_SIGNATURE");
        if (TextUtils.isEmpty(googleBillingSignature)) {
            throw new BillingException("no GOOGLE_BILLING_SIGNATURE");
        }

        final BillingTransaction transaction1 = transaction;
        // The order matters to the COMPLETE_GOOGLE_PURCHASE operation: signed data first, then
        // signature, then the transaction.
        final Object[] params = {googleBillingSignData, googleBillingSignature, transaction};
        // The server's outcome never comes back as a return value or exception of sendPurchase; it
        // is handled only inside these callbacks.
        BillingDispatcher.getInstance().dispatch(BillingDispatcher.Operation.COMPLETE_GOOGLE_PURCHASE, params, new BillingDispatcher.ResultCallback() {
            @Override
            public void onSuccess(Object[] result) {
                try {
                    // The first result element is expected to be the response code string; a wrong
                    // type or an empty array is caught below and only logged.
                    String responseCode = (String) result[0];
                    LOG.info("ENAndroidBilling:google receipt successfully processed at en-server responsecode = " + responseCode, null);
                    BillingTransaction localBillingTransaction = transaction1;
                    // Marks the SKU's transaction as successful and records the purchase in the
                    // commerce tracker under the "google" and "market" labels.
                    BillingTransactionManager.getInstance().postSuccessfulTransaction(localBillingTransaction.getProviderSku());
                    account.getBillingUtil().updateCommerceTracker(localBillingTransaction.getTransactionId(), localBillingTransaction.getProviderSku(), "google", "market");
                    LOG.info("ENAndroidBilling:google receipt transaction posted", null);
                } catch (Exception e) {
                    LOG.error("ENAndroidBilling:google receipt processing failure", e);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                try {
                    // Only app.billing.BillingException carries a ResponseCode; it is a different
                    // class from this package's BillingException.
                    if (exception instanceof app.billing.BillingException) {
                        ResponseCode error = ((app.billing.BillingException) exception).getErrorCode();
                        boolean responseSuccessful = false;
                        // SUCCESS and ALREADY_PREMIUM count as a processed receipt even though
                        // they arrive as failures; this path posts success but does not update the
                        // commerce tracker.
                        if (error == ResponseCode.SUCCESS || error == ResponseCode.ALREADY_PREMIUM) {
                            responseSuccessful = true;
                        }

                        if (responseSuccessful) {
                            LOG.info("ENAndroidBilling:google receipt successfully processed at en-server code = " + error, null);
                            BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction1.getProviderSku());
                        } else if (BillingTransactionManager.isTransientError(error)) {
                            LOG.info("ENAndroidBilling:google receipt[failure] needs to be resent to en-server code =" + error, null);
                            BillingTransactionManager.startRetryBillingThread(true);
                            LOG.info("ENAndroidBilling:google receipt[failure] started billing retry thread", null);
                        } else {
                            // PREMIUM_PENDING and SUBSCRIPTION_PENDING are posted as pending
                            // successes, so user info can be synced again later.
                            boolean requireSync = error == ResponseCode.PREMIUM_PENDING || error == ResponseCode.SUBSCRIPTION_PENDING;
                            if (requireSync) {
                                LOG.info("ENAndroidBilling:google receipt[success] but need to sync user info again code =" + error, null);
                                BillingTransactionManager.getInstance().postSuccessfulPendingTransaction(transaction1.getProviderSku());
                            } else {
                                // Any other code is final: the transaction is removed so it is not
                                // retried, and the user gets a purchase-failure notification.
                                LOG.error("ENAndroidBilling:google receipt failed at en-server code = " + error, exception);
                                LOG.debug("ENAndroidBilling:clearing pending transaction", null);
                                BillingTransactionManager.getInstance().removeTransaction(transaction1);
                                NotificationUtil.INSTANCE.notifyPurchaseFailure(Evernote.getAppContext(), account, exception);
                            }
                        }
                    } else {
                        // Exceptions other than app.billing.BillingException are treated as retryable, like
                        // transient errors.
                        LOG.info("ENAndroidBilling:google receipt[failure] some other error, needs to be resent to en-server code =" + exception, null);
                        BillingTransactionManager.startRetryBillingThread(true);
                        LOG.info("ENAndroidBilling:google receipt[failure] started billing retry thread", null);
                    }
                } catch (Exception e) {
                    LOG.error("failure", exception);
                }
            }
        });
    }

    @Override
    public String getHandlerName() {
        // Returns the simple class name, "GoogleBillingHandler".
        return GoogleBillingHandler.class.getSimpleName();
    }

    public boolean consumeSku(final String sku, final String token, BillingTransaction transaction) throws Exception {
        final BillingTransaction transactionFinal = transaction;
        LOG.debug("ENAndroidBilling:consumeSku trying to consume sku =" + sku, null);
        final Context context = Evernote.getAppContext();
        // Returns whatever BillingUtil.invokeService reports. Inside the service callback, true is
        // returned only when consumePurchase answers RESULT_OK.
        return BillingUtil.invokeService(context, true, false, new BillingServiceClient() {
            @Override
            public boolean invoke(IInAppBillingService service) {
                try {
                    LOG.debug("ENAndroidBilling:onServiceConnected", null);
                    final int response = service.consumePurchase(
                            BillingUtil.getPlayStoreApiVersion(), context.getPackageName(),
                            token);
                    // The Play response is an int, so it is compared with the ordinal of the
                    // RESULT_OK enum constant; this relies on the enum order matching the numeric
                    // codes.
                    if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        LOG.debug("ENAndroidBilling:consumeSku call successful for sku = " + sku, null);
                        HashMap<String, String> extras = new HashMap<>();
                        extras.remove("GOOGLE_INAPP_CONSUMPTION_REQUIRED");
                        // After a successful consumption, the transaction is registered with the
                        // manager.
                        BillingTransactionManager.getInstance().addTransaction(transactionFinal);
                        return true;
                    } else {
                        // For example, a response of 8 is logged with the name
                        // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED.
                        LOG.debug("ENAndroidBilling:consumeSku NOT successful for sku = " + sku + " code = " + response + " msg = " + responseCodeName(response), null);
                    }
                } catch (Exception e) {
                    // A RemoteException or any other error from the service is logged, and the
                    // callback returns false.
                    LOG.error("ENAndroidBilling:onServiceConnected", e);
                }
                return false;
            }
        });
    }
}
