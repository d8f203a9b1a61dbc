/*
 * Bridges the Amazon in-app purchasing library to the app's billing transaction flow. The
 * constructor registers a purchasing observer and, if SKU prices are not yet cached, asks Amazon
 * for item data. The observer's item-data callback then stores one price per internal SKU. When
 * Amazon reports a purchase, the observer finds the launched Amazon transaction, moves it to the
 * pending-at-server state, stores the receipt JSON and Amazon user id in its extras, and calls
 * sendPurchase. sendPurchase reads those two extras back and dispatches a complete-purchase
 * operation, and its callback records success, starts a retry, or drops the transaction.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import app.billing.BillingRequests;
import app.billing.BillingRequests.ResponseCode;
import billing.transaction.BillingTransaction;
import billing.transaction.BillingTransactionManager;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.billing.prices.AmazonPrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.util.NotificationUtil;

import dispatch.BillingDispatcher;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Transactions are tied to this provider by the class's simple name, which getHandlerName returns
 * and onPurchaseResponse compares against each transaction's provider name.
 */
public class AmazonBillingProvider implements BillingProvider {
    protected static final Logger2 LOG = new Logger2(AmazonBillingProvider.class.getSimpleName(), null);

    /**
     * Account whose billing utility supplies the SKU mapping, the price cache and the commerce
     * tracker; it is set once in the constructor and read later by the observer and the dispatch
     * callbacks.
     */
    protected Account client;

    public AmazonBillingProvider(Account mClient) {
        // Any Throwable is only logged, so construction never fails; steps already done before the
        // failure, such as registering the observer, stay in effect.
        try {
            client = mClient;
            PurchasingObserver mPurchasingObserver = new PurchasingObserver(Evernote.getAppContext());
            PurchasingManager.registerObserver(mPurchasingObserver);

            // Prices are requested only when they are not yet initialized and the SKU mapping has
            // at least one key; those keys are the SKUs sent to Amazon. The reply arrives later in
            // onItemDataResponse, which calls setSkuToPriceMap.
            if (!client.getBillingUtil().isSkuPricesInitialized()) {
                final Set<String> untranslatedSkus = client.getBillingUtil().fetchEvernoteSkuMapping().keySet();
                if (!untranslatedSkus.isEmpty()) {
                    // need to store the skus prices
                    PurchasingManager.initiateItemDataRequest(untranslatedSkus);
                }
            }
        } catch (Throwable e) {
            LOG.error("AmazonBillingProvider:ctor", e);
        }
    }

    /**
     * Receives the purchasing library's asynchronous callbacks; as an inner class it reaches the
     * outer client field.
     */
    private class PurchasingObserver extends BasePurchasingObserver {
        public PurchasingObserver(Context context) {
            super(context);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
            try {
                // On any non-successful status nothing is stored, and the cached prices are left
                // as they were.
                if (itemDataResponse.getItemDataRequestStatus() != ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    LOG.error("getting item data request status not successful", null);
                    return;
                }

                /*
                 * Get all the item data for the requested SKUs.
                 */
                final Map<String, Item> itemData = itemDataResponse.getItemData();
                // Each returned item is keyed by the internal SKU translated from its Amazon SKU;
                // if two items translate to the same internal SKU, the one met later in iteration
                // wins.
                final HashMap<String, Price> itemToPriceMap = new HashMap<String, Price>();

                for (Item item : itemData.values()) {
                    itemToPriceMap.put(client.getBillingUtil().getInternalSku(item.getSku()), new AmazonPrice(item));
                }

                client.getBillingUtil().setSkuToPriceMap(itemToPriceMap);
            } catch (Throwable e) {
                LOG.error("onItemDataResponse", e);
            }
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // transaction and error carry the result of the try block into the steps after it: a
            // found transaction is sent, and otherwise the error is logged.
            BillingTransaction transaction = null;
            BillingTransactionManager billingManager = null;
            Exception error = null;
            try {
                billingManager = BillingTransactionManager.getInstance();
                // A null response, or a FAILED status with no receipt, ends the flow here; stale
                // transactions are cleared and nothing is sent to the server.
                if (purchaseResponse == null
                        || (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED
                        && purchaseResponse.getReceipt() == null)) {
                    if (purchaseResponse == null) {
                        LOG.error("purchase error from amazon returning: purchaseResponse is null", null);
                    } else if (purchaseResponse.getPurchaseRequestStatus() == null) {
                        LOG.error("purchase error from amazon returning: purchaseResponse is null", null);
                    } else {
                        LOG.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString(), null);
                    }
                    billingManager.removeStaleTransactions();
                    return;
                }
                // Every other non-successful status also clears stale transactions and stops,
                // including ALREADY_ENTITLED and a FAILED response that did carry a receipt; only
                // SUCCESSFUL goes on.
                if (purchaseResponse.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                    LOG.error("ENAndroidBilling:purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString(), null);
                    if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                        billingManager.removeStaleTransactions();
                    } else {
                        billingManager.removeStaleTransactions();
                    }
                    return;
                }

                // The text built here feeds only the debug log, and the receipt token is written
                // as *** so its value never reaches the log.
                StringBuilder postData = new StringBuilder();
                postData.append("purchaseRequestStatus: ").append(purchaseResponse.getPurchaseRequestStatus()).append("\n")
                        .append("receipt: ");

                Receipt receipt = purchaseResponse.getReceipt();
                if (receipt != null) {
                    postData.append("\n");
                    postData.append("   [sku: \"").append(receipt.getSku()).append("\"")
                            .append(" itemType: ").append(receipt.getItemType())
                            .append(" token: \"").append("***").append("\"");

                    SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                    if (subscriptionPeriod != null) {
                        postData.append(", subscriptionPeriod: ")
                                .append(subscriptionPeriod.getStartDate()).append(" - ")
                                .append(subscriptionPeriod.getEndDate());
                    }

                    postData.append("]");
                }

                postData.append("\n");
                postData.append("userId: ").append(purchaseResponse.getUserId());
                LOG.debug("ENAndroidBilling:" + postData, null);

                // Only the first transaction found is taken, and it must be in
                // PROVIDER_BILLING_LAUNCHED state, belong to this provider by name and have a
                // non-empty app-side SKU. The match does not compare the receipt's SKU, so any
                // other launched Amazon transactions stay untouched.
                BillingTransaction[] aList = billingManager.getTransactions();
                if (aList != null) {
                    for (BillingTransaction trx : aList) {
                        if (trx.getBillingState() == BillingTransaction.BillingState.PROVIDER_BILLING_LAUNCHED &&
                                trx.getProviderName().equals(AmazonBillingProvider.class.getSimpleName()) &&
                                !TextUtils.isEmpty(trx.getEvernoteSku())) {

                            transaction = trx;
                            // The state change and extras are set before addTransaction, so the
                            // stored transaction already holds the receipt JSON and user id that
                            // sendPurchase reads back.
                            trx.setBillingState(BillingTransaction.BillingState.PENDING_AT_EVERNOTE_SERVER);
                            JSONObject obj = BillingRequests.receiptToJson(purchaseResponse.getUserId(), receipt);

                            final HashMap<String, String> pendingExtras = new HashMap<String, String>();
                            pendingExtras.put("amazon_pending_data", obj.toString());
                            pendingExtras.put("amazon_user_id", purchaseResponse.getUserId());
                            trx.setExtras(pendingExtras);

                            billingManager.addTransaction(trx);
                            LOG.debug("ENAndroidBilling:handleBillingResponse: changed billing state " + trx.toString(), null);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                error = e;
            }

            // With no exception, a found transaction is sent and the method returns. If none
            // matched, an error is created and logged instead, and because it is not a
            // BillingException nothing is removed.
            if (error == null) {
                if (transaction != null) {
                    try {
                        LOG.debug("ENAndroidBilling:sending purchase receipt to en-server", null);
                        sendPurchase(transaction);
                        return;
                    } catch (Exception e) {
                        error = e;
                    }
                } else {
                    error = new Exception("Transaction not found");
                }
            }

            // Failures while reporting are caught too, so this callback never throws back into the
            // purchasing library.
            try {
                LOG.error("ENAndroidBilling:amazon onPurchaseResponse error,", error);
                // Only a BillingException removes the transaction, for example the missing-extras
                // cases thrown by sendPurchase; other errors leave the transaction as it was
                // stored.
                if (error instanceof BillingException) {
                    LOG.error("ENAndroidBilling:onPurchaseResponse transaction being aborted", error);
                    BillingTransactionManager.getInstance().removeTransaction(transaction);
                    LOG.error("ENAndroidBilling:onPurchaseResponse removed billing transaction:" + transaction.toString(), null);
                }
            } catch (Exception e2) {
                LOG.error("", e2);
            }
        }
    }

    @Override
    public String getHandlerName() {
        return AmazonBillingProvider.class.getSimpleName();
    }

    /**
     * Sends the pending Amazon receipt stored in the transaction's extras to the server.
     */
    @Override
    public void sendPurchase(final BillingTransaction transaction) throws Exception {
        LOG.debug("ENAndroidBilling:retrySendingBillingInformation:sending purchase receipt to en-server", null);

        // Each of the three checks below throws BillingException before anything is dispatched, so
        // when the extras, the receipt data or the user id is missing or empty, onPurchaseResponse
        // removes the transaction.
        final HashMap<String, String> extrasAfterLaunch = transaction.getExtras();
        if (extrasAfterLaunch == null) {
            LOG.debug("ENAndroidBilling:retrySendingBillingInformation:no extras found", null);
            throw new BillingException("no extras");
        }

        String pendingData = extrasAfterLaunch.get("amazon_pending_data");
        if (TextUtils.isEmpty(pendingData)) {
            throw new BillingException("no AMAZON_BILLING_DATA");
        }

        String amazonUserId = extrasAfterLaunch.get("amazon_user_id");
        if (TextUtils.isEmpty(amazonUserId)) {
            throw new BillingException("no AMAZON_USER_ID");
        }

        // The dispatcher gets its arguments in this order: Amazon user id, receipt JSON,
        // transaction. The answer comes later through the callback, so sendPurchase returns before
        // the server replies.
        Object[] setCustomerInfoArgs = new Object[]{amazonUserId, pendingData, transaction};
        BillingDispatcher.getInstance().dispatch(BillingDispatcher.Operation.COMPLETE_AMAZON_PURCHASE, setCustomerInfoArgs, new BillingDispatcher.ResultCallback() {
            @Override
            public void onSuccess(Object[] objects) {
                try {
                    LOG.info("ENAndroidBilling:amazon receipt successfully processed at en-server", null);
                    // Success is posted first. The commerce tracker update uses a fresh random id,
                    // and its failure is logged and ignored so it cannot undo the posted success.
                    BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction.getProviderSku());
                    String clientTrxId = UUID.randomUUID().toString();
                    try {
                        String sku = transaction.getProviderSku();
                        client.getBillingUtil().updateCommerceTracker(clientTrxId, sku, "amzn", "market");
                    } catch (Throwable e) {
                        LOG.error("ignore", e);
                    }

                    LOG.info("ENAndroidBilling:amazon receipt transaction posted", null);
                } catch (Exception e) {
                    LOG.error("ENAndroidBilling:amazon receipt processing failure", e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                try {
                    if (e instanceof app.billing.BillingException) {
                        app.billing.BillingException e2 = (app.billing.BillingException) e;
                        ResponseCode result = e2.getErrorCode();
                        // SUCCESS and ALREADY_PREMIUM both count as processed and get the same
                        // success post as onSuccess, without the tracker update.
                        boolean success = result == ResponseCode.SUCCESS || result == ResponseCode.ALREADY_PREMIUM;

                        // successfully processed by the server
                        if (success) {
                            LOG.info("ENAndroidBilling:amazon receipt successfully processed at en-server code = " + result, null);
                            BillingTransactionManager.getInstance().postSuccessfulTransaction(transaction.getProviderSku());
                        }

                        // transient error; start the retry thread
                        else if (BillingTransactionManager.isTransientError(result)) {
                            LOG.info("ENAndroidBilling:amazon receipt[failure] needs to be resent to en-server code =" + result, null);
                            BillingTransactionManager.startRetryBillingThread(true);
                            LOG.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread", null);
                        }
                        // pending results are not a failure; user info needs to be synced again
                        else if (result == ResponseCode.PREMIUM_PENDING || result == ResponseCode.SUBSCRIPTION_PENDING) {
                            LOG.info("ENAndroidBilling:amazon receipt[success] but need to sync user info again code =" + result, null);
                            BillingTransactionManager.getInstance().postSuccessfulPendingTransaction(transaction.getProviderSku());
                        } else {
                            LOG.error("ENAndroidBilling:amazon receipt failed at en-server code = " + result, e2);
                            LOG.debug("ENAndroidBilling:clearing pending transaction", null);
                            // not a transient error, so remove the transaction
                            BillingTransactionManager.getInstance().removeTransaction(transaction);
                            // Only this permanent-failure branch notifies the user.
                            NotificationUtil.INSTANCE.notifyPurchaseFailure(Evernote.getAppContext(), client, e2);
                        }
                    } else {
                        // An exception of any other type is treated as retryable, the same as a
                        // transient response code.
                        LOG.info("ENAndroidBilling:amazon receipt[failure] some other error, needs to be resent to en-server code =" + e, null);
                        BillingTransactionManager.startRetryBillingThread(true);
                        LOG.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread", null);
                    }
                } catch (Exception ex) {
                    LOG.error("failure", e);
                }
            }
        });
    }
}
