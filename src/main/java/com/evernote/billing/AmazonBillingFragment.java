/*
 * Drives in-app purchases through the Amazon purchasing library and hands each resulting receipt
 * to the purchase service. On start it registers an observer. It then either resends a stored
 * unfinished transaction or requests item data for the skus in the account's sku mapping. The
 * observer turns that item data into a price map and publishes it through the inherited price
 * relay. A purchase starts in purchaseItem; its result arrives in onPurchaseResponse, which
 * persists the receipt and runs ProcessReceiptTask to upload it off the main thread.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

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
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.AppServices;
import com.evernote.util.FeatureAvailabilityChecker;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class AmazonBillingFragment extends BillingFragment {

    /**
     * Returned by getRxCacheKey, so every instance of this fragment looks up the same price relay
     * in RxCache.
     */
    private static final String AMAZON_BILLING_BEHAVIOR_RELAY = "AMAZON_BILLING_BEHAVIOR_RELAY";

    /**
     * Hides the parent's LOGGER so messages from this class are tagged with its own class.
     */
    protected static final Logger2 LOGGER = Logger2.forClass(AmazonBillingFragment.class);

    /**
     * Provider sku chosen by purchaseItem. It is read again after a successful upload, for the
     * confirmation intent and for the commerce tracker, so it must be set before a purchase
     * response arrives.
     */
    protected String mSku;

    /**
     * Set each time dialog 4501 is built; it holds only the most recent progress dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Builds a cancelable alert whose OK button and back-cancel both finish the activity, so these
     * dialogs always end the billing screen. A negative iconRes skips the icon.
     */
    private AlertDialog createDialog(int iconRes, int titleRes, int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (iconRes >= 0) {
            builder.setIcon(iconRes);
        }
        builder.setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                });
        return builder.create();
    }

    /**
     * Offers web billing after an Amazon purchase error. OK opens the web upgrade page with the
     * current offer code and then finishes; Cancel or back only finishes.
     */
    private AlertDialog createWebBillingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.purchase_fail_redirect_title)
                .setMessage(R.string.amzn_purchase_fail_redirect_text)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })

                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mActivity.finish();
                    }
                })

                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(WebActivity.createUpgradeIntent(getAccount(), mActivity, mOfferCode));
                        mActivity.finish();
                    }
                });
        return builder.create();
    }

    /**
     * Called by BillingFragment.newInstance for the AMAZON provider, which attaches the offer-code
     * arguments afterwards.
     */
    static AmazonBillingFragment newInstance() {
        return new AmazonBillingFragment();
    }

    /**
     * Uploads the stored Amazon billing data on a plain background thread when onStart finds a
     * transaction still in progress. On success it reports PURCHASED and records success in the
     * billing preference. A service error is passed to ResponseHandler.handleError; any other
     * Throwable is only logged and leaves the stored state untouched.
     */
    private void resendBilling() {
        LOGGER.info("Resending purchase data to Evernote service.", null);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the upload does not depend on the activity,
                // which may finish while the thread is still running.
                Context context = Evernote.getAppContext();
                BillingPreference preference = getBillingPreference();
                try {
                    AppServices.purchaseClient().processAmazonSavedReceipt(context, getAccount().info(),
                            preference.getAmazonBillingData());
                    Consts.PurchaseState purchaseState = Consts.PurchaseState.PURCHASED;
                    ResponseHandler.purchaseResponse(context, getAccount().info(), purchaseState, null, null, 0, null, null);
                    preference.onAmazonPurchaseSuccessAtEvernote();
                } catch (ENPurchaseServiceException e) {
                    LOGGER.warn("ENPurchaseServiceException: " + e, null);
                    ResponseHandler.handleError(context, getAccount().info(), e);
                } catch (Throwable t) {
                    LOGGER.error("Exception: " + t, null);
                }
            }
        })).start();
    }

    /**
     * Shows the tier upgrade confirmation unless premium education is shown,
     * then finishes the activity.
     */
    protected void amazonPurchaseSucceeded() {
        LOGGER.info("amazonPurchaseSucceeded - called with mSku = " + mSku, null);
        // The confirmation screen is skipped only when premium education is enabled and the app is
        // ready; the activity finishes in both cases.
        if (!PremiumEducationPostConversionTest.showPremiumEducation() || !Evernote.isReady()) {
            Intent in = getAccount().billing().generateTierUpgradeConfirmationIntent(mActivity, mSku, mOfferCode);
            mActivity.startActivity(in);
        }

        mActivity.finish();
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // Shown by ProcessReceiptTask while the receipt uploads. It is cancelable, so back
            // dismisses it without stopping the task.
            case 4501: // progress
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;

            case 4502: // billing incomplete, data is being resent
                return createDialog(android.R.drawable.stat_sys_warning, R.string.billing_incomplete_title,
                        R.string.billing_incomplete_msg);

            case 4503: // purchase failed
                return createDialog(android.R.drawable.stat_sys_warning, R.string.purchase_fail_title,
                        R.string.purchase_fail_text);

            case 4504: // offer web billing instead
                return createWebBillingDialog();

            // Any other id is delegated to the base class.
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Billing preference of the current account, queried for the Amazon in-progress flag and the
     * saved billing data.
     */
    protected BillingPreference getBillingPreference() {
        return getAccount().billing().getBillingPref();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!getAccount().isLoggedIn()) {
            mActivity.finish();
        }

        //Register the purchasing observer
        PurchasingManager.registerObserver(new AmazonPurchasingObserver());

        // An unfinished transaction takes priority: the saved data is resent, dialog 4502 informs
        // the user, and no price request is made.
        if (getBillingPreference().isAmazonTransactionInProgress()) {
            resendBilling();
            betterShowDialog(4502);
        } else {
            LOGGER.debug("getting sku price", null);
            if (!getAccount().billing().isSkuPricesInitialized()) {
                // The sku mapping is fetched off the main thread. Its keys are the skus sent to
                // initiateItemDataRequest, and the answer arrives in onItemDataResponse. An empty
                // mapping leaves nothing to price, so the user is sent to the web upgrade page
                // instead.
                new EvernoteAsyncTask<Void, Void, Void>(mActivity) {
                    @Override
                    protected Void doInBackground(Void... params) {
                        Map<String, String> sku = getAccount().billing().fetchEvernoteSkuMapping();
                        if (!sku.isEmpty()) {
                            if (AppServices.features().checkFeature(FeatureAvailabilityChecker.FeatureType.PRICING_DEBUG_LOGGING, getAccount())) {
                                LOGGER.debug("initiateItemDataRequest with following skus:" + sku.keySet(), null);
                            }
                            PurchasingManager.initiateItemDataRequest(sku.keySet());
                        } else {
                            startActivity(WebActivity.createUpgradeIntent(getAccount(), mActivity, mOfferCode));
                            mActivity.finish();
                        }
                        return null;
                    }
                }.execute();
            } else {
                // Prices already loaded for this account are republished at once, without another
                // item data request.
                updatePurchaseButtons();
            }
        }
    }

    /**
     * Processes purchase of an item
     *
     * @param sku      - sku to purchase
     * @param activity - current activity
     */
    @Override
    public void purchaseItem(String sku, Activity activity) {
        Account account = getAccount();
        mSku = account.billing().getBillingProviderSku(sku);
        if (AppServices.features().checkFeature(FeatureAvailabilityChecker.FeatureType.PRICING_DEBUG_LOGGING, account)) {
            LOGGER.info("calling initiatePurchaseRequest with sku:" + mSku, null);
        }
        PurchasingManager.initiatePurchaseRequest(mSku);
    }

    /**
     * Publishes the account's current sku-to-price map through the price relay, so subscribers of
     * observePriceEvents receive it. The work is posted to mHandler, so it runs on the handler's
     * thread rather than on the observer or task thread that calls this method.
     */
    protected void updatePurchaseButtons() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A detached fragment means the screen is gone, so nothing is published.
                    if (!isAttachedToActivity()) {
                        LOGGER.debug("amazon billing activity finished, no need to display price", null);
                        return;
                    }

                    Account account = getAccount();
                    Map<String, Price> prices = account.billing().getSkuToPriceMap();
                    getPriceSubject().accept(prices);
                } catch (Throwable t) {
                    LOGGER.error("onItemDataResponse", t);
                }
            }
        });
    }

    @Override
    public int getDialogId() {
        // Fixed id 4500, one below the dialog ids that buildDialog handles in this class.
        return 4500;
    }

    @Override
    protected String getFragmentName() {
        return "AmazonBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        return AMAZON_BILLING_BEHAVIOR_RELAY;
    }

    /**
     * AsyncTask to pass responses from Amazon to Evernote
     */
    private class ProcessReceiptTask extends AsyncTask<Object, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Shows progress dialog 4501 on the main thread before the upload begins.
            betterShowDialog(4501);
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            String userId = (String) params[0];
            Receipt receipt = (Receipt) params[1];

            ENPurchaseServiceClient purchaseClient;
            try {
                purchaseClient = AppServices.purchaseClient();

                purchaseClient.processAmazonReceipt(mActivity, getAccount().info(), userId, receipt);

                Consts.PurchaseState purchaseState = Consts.PurchaseState.PURCHASED;

                ResponseHandler.purchaseResponse(mActivity, getAccount().info(), purchaseState, null, null, 0, null, null);
                getBillingPreference().onAmazonPurchaseSuccessAtEvernote();
                SyncService.requestSync(getAccount().info().getUserId());

                // A tracker failure is logged and ignored, so a completed purchase still returns
                // true. The id is a fresh random UUID and the sku is the one saved in mSku.
                try {
                    String id = UUID.randomUUID().toString();
                    String sku = mSku;
                    getAccount().billing().updateCommerceTracker(id, sku, "amzn", "go_premium");
                } catch (Throwable t) {
                    LOGGER.error("ignore", t);
                }

                return true;
            } catch (com.evernote.billing.ENPurchaseServiceException e) {
                LOGGER.warn("ENPurchaseServiceException exception: " + e, null);
                ResponseHandler.handleError(mActivity, getAccount().info(), e);
            } catch (JSONException e) {
                LOGGER.warn("JSONException: " + e, null);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A detached fragment gets neither dialog removal nor result handling, since mActivity
            // may already be gone.
            if (!isAttachedToActivity()) {
                return;
            }
            // Close the progress dialog
            betterRemoveDialog(4501);

            // False shows failure dialog 4503. True goes to amazonPurchaseSucceeded, which
            // finishes the activity.
            if (!result) {
                betterShowDialog(4503);
            } else {
                amazonPurchaseSucceeded();
            }
        }
    }

    /**
     * Observer implementation for responses from Amazon Purchase Client
     */
    private class AmazonPurchasingObserver extends BasePurchasingObserver {

        public AmazonPurchasingObserver() {
            // Passes the fragment's activity to the base observer as its context.
            super(mActivity);
        }

        /**
         * Maps the item prices from Amazon to internal skus and publishes them.
         */
        @Override
        public void onItemDataResponse(ItemDataResponse response) {
            try {
                // Any non-successful status stores and publishes an empty map, so price
                // subscribers still get an answer.
                if (response.getItemDataRequestStatus() != ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    LOGGER.error("onItemDataResponse - getting item data request status not successful", null);
                    getAccount().billing().setSkuToPriceMap(new HashMap<String, Price>());
                    updatePurchaseButtons();
                    return;
                }

                // Keys are translated from provider skus to internal skus. If two provider skus
                // map to one internal sku, the later item overwrites the earlier, so the map can
                // hold fewer entries than the response.
                Map<String, Price> skuPrices = new HashMap<>();
                for (Item item : response.getItemData().values()) {
                    skuPrices.put(getAccount().billing().getInternalSku(item.getSku()), new AmazonPrice(item));
                    if (AppServices.features().checkFeature(FeatureAvailabilityChecker.FeatureType.PRICING_DEBUG_LOGGING, getAccount())) {
                        LOGGER.debug("onItemDataResponse, amazon sku :" + item.getSku() + ", price:" + item.getPrice() + ", internal sku :" +
                                getAccount().billing().getInternalSku(item.getSku()), null);
                    }
                }
                LOGGER.debug("onItemDataResponse - item data request status is successful; skuPrices.size() = " + skuPrices.size(),
                        null);
                getAccount().billing().setSkuToPriceMap(skuPrices);
                updatePurchaseButtons();
            } catch (Throwable t) {
                LOGGER.error("onItemDataResponse - exception thrown: ", t);
            }
        }

        /**
         * Handles the purchase result from Amazon and sends a successful receipt to the Evernote service.
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // A null response, or a FAILED one with no receipt, is only logged: no dialog appears
            // and the activity stays open.
            if (purchaseResponse == null
                    || (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED
                    && purchaseResponse.getReceipt() == null)) {
                if (purchaseResponse == null) {
                    LOGGER.error("purchase error from amazon returning: purchaseResponse is null", null);
                } else if (purchaseResponse.getPurchaseRequestStatus() == null) {
                    LOGGER.error("purchase error from amazon returning: purchaseResponse is null", null);
                } else {
                    LOGGER.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString(), null);
                }

                return;
            } else if (purchaseResponse.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                //otherwise we got an error
                LOGGER.error("purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString(), null);
                // Every other non-successful status ends here, including FAILED with a receipt.
                // ALREADY_ENTITLED shows the incomplete-billing dialog 4502; everything else
                // offers web billing through 4504.
                if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                    LOGGER.error("purchase error from amazon, showing premium processing", null);
                    betterShowDialog(4502);
                } else {
                    LOGGER.error("purchase error from amazon, showing web billing(2)", null);
                    betterShowDialog(4504);
                }

                return;
            }

            {
                // Log purchase request success
                StringBuilder purchaseInfo = new StringBuilder();

                // The log lists the sku, item type and subscription period; a null receipt leaves
                // only the status and the user id.
                purchaseInfo.append("amazon purchaseRequestStatus: ").append(purchaseResponse.getPurchaseRequestStatus()).append("\n");
                purchaseInfo.append("receipt: ");
                Receipt receipt = purchaseResponse.getReceipt();
                if (receipt != null) {
                    purchaseInfo.append("\n   [sku: \"").append(receipt.getSku()).append("\" itemType: ").append(receipt.getItemType());
                    SubscriptionPeriod period = receipt.getSubscriptionPeriod();
                    if (period != null) {
                        purchaseInfo.append(", subscriptionPeriod: ").append(period.getStartDate()).append(" - ")
                                .append(period.getEndDate());
                    }
                    purchaseInfo.append("]");
                }
                purchaseInfo.append("\n").append("userId: ").append(purchaseResponse.getUserId());

                LOGGER.debug(purchaseInfo, null);
                // The receipt is persisted before ProcessReceiptTask starts, so it is saved even
                // if the upload fails or the activity goes away. The task receives userId and
                // receipt in the order it casts them.
                getBillingPreference().persistAmazonReceiptData(purchaseResponse.getUserId(), receipt);

                new ProcessReceiptTask().execute(purchaseResponse.getUserId(), receipt);
            }
        }

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            // Only logs whether the SDK runs in sandbox mode; nothing else here depends on it.
            LOGGER.info("isSandboxMode:" + isSandboxMode, null);
        }
    }

}
