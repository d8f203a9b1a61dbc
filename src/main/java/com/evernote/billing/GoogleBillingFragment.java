/*
 * Runs in-app subscription purchases through the Google Play billing service bound as
 * IInAppBillingService, and falls back to web billing when prices or a purchase cannot be
 * obtained. On create the fragment shows a connecting spinner and binds the service. Once
 * connected, a background thread replays any purchase still awaiting a Google response, fetches
 * SKU prices and hands them to the price subject, then the UI dismisses the spinner or redirects
 * to web billing. purchaseItem stores the provider SKU in mSku and runs GetPendingPurchaseTask,
 * which gets a transaction id and launches the buy intent with request code 1002; onActivityResult
 * records that result in BillingPreference and passes the signed data to BillingUtil on a worker
 * thread, whose outcome comes back through mPurchaseCompletedCallback. Work from background
 * threads is posted to mHandler and skipped when isAttachedToActivity() is false, and every dialog
 * is chosen by numeric id in buildDialog.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;

import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import logging.Logger2;

import java.util.Map;
import java.util.Random;

public class GoogleBillingFragment extends BillingFragment {
    /**
     * Key returned by getRxCacheKey for the superclass's cached price relay.
     */
    private static final String GOOGLE_BILLING_BEHAVIOR_RELAY = "GOOGLE_BILLING_BEHAVIOR_RELAY";
    protected static final Logger2 LOGGER = Logger2.getLogger(GoogleBillingFragment.class);

    /**
     * Indexed directly by a billing response code, so position must equal the code: the
     * PLACE_HOLDER entry at index 2 keeps 3 mapped to BILLING_UNAVAILABLE and 8 to ITEM_NOT_OWNED.
     */
    private static final String[] sIAB3ErrorCodes = {
            "BILLING_RESPONSE_RESULT_OK",
            "BILLING_RESPONSE_RESULT_USER_CANCELED",
            "PLACE_HOLDER",
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
            "BILLING_RESPONSE_RESULT_ERROR",
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"
    };

    /**
     * Extra key read from the purchase result intent in onActivityResult; the buy-intent bundle in
     * onPostExecute is read with the same literal.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";

    /**
     * Response code compared against the purchase result's RESPONSE_CODE extra; any other value
     * counts as a failed purchase.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Extra error text appended to the purchase failed dialog
     */
    protected String mLastErrorString;

    /**
     * The txnId to use, if there is one.
     */
    protected String mTxnId;

    /**
     * The SKU we are currently dealing with.
     */
    protected String mSku;

    /**
     * Set only in onCreate, and only for recurring-subscription billing. While non-null,
     * fetchGooglePricesOnCreate is false, so no prices are fetched on connect; if it is also a
     * Google Play testing SKU, GetPendingPurchaseTask makes up a random txnId instead of asking
     * the server.
     */
    protected String mTestSku;

    /**
     * Interface to the IAB Service;
     * If there is no service there, this will be null.
     */
    protected IInAppBillingService mBillingService;

    /**
     * Progress dialog shown while a purchase is being prepared
     */
    private ProgressDialog mProgressDialog;

    /**
     * Spinner shown while connecting to the google play billing service
     */
    private ProgressDialog mSpinner;

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        // Runs after bindService succeeds; stores the service interface that purchaseItem,
        // onPostExecute and onDestroy later test or use, then does the slow price and
        // pending-purchase work off the calling thread.
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGGER.debug("Billing activity: bound to IAB", null);
            mBillingService = Global.googleInAppBillingService(service);

            try {
                /*
                 * Use the callback handler to communicate with the UI thread
                 * from the network fetching thread.
                 */
                Thread networkFetchThread = new Thread(new Runnable() {
                    public void run() {
                        /*
                         * Fetch the prices and show what we have in the UI, or
                         * show order button to web billing if prices can't be
                         * loaded.
                         */
                        try {
                            final Context context = Evernote.getAppContext();
                            // The billing preference records the last purchase request, which
                            // tells us whether a purchase was left without a Google response.
                            final BillingPreference billingPreference = getAccount().getBillingUtil().getBillingPref();

                            // If a purchase request was recorded but no result came back, ask
                            // Google Play for that transaction before fetching prices, so a paid
                            // but unprocessed purchase is completed rather than bought again.
                            if (billingPreference.isPurchasePendingGoogleResponse()) {
                                final String pendingSku = billingPreference.getLastPurchaseRequestSku();

                                LOGGER.info("Billing we have a pending sku = " + pendingSku, null);

                                // A true result means the transaction was found and handed to
                                // BillingUtil with our callback; the user then sees the
                                // processing-payment dialog (id 4434) and no prices are fetched.
                                if (getAccount().getBillingUtil().manageLostGooglePlayTransaction(context, mBillingService, billingPreference, getPurchaseCompletedCallback())) {
                                    LOGGER.info("Billing transaction was found in google play for sku = " + pendingSku, null);
                                    // show processing dialog
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAttachedToActivity()) {
                                                return;
                                            }

                                            betterShowDialog(4434);
                                        }
                                    });
                                    // The finally block below still runs after this return, so the
                                    // spinner is dismissed and the web-billing check is still
                                    // made.
                                    return;
                                }
                                // no pending transaction found
                                LOGGER.info("Billing transaction was NOT found in google play for sku = " + pendingSku, null);
                            } else {
                                LOGGER.info("Billing we have NO pending sku", null);
                            }

                            // Skipped when a test SKU is set; fetchGooglePlaySkuPrices returns an
                            // empty collection when Play gives no prices, and that case only logs
                            // here, leaving the redirect to the finally block.
                            if (fetchGooglePricesOnCreate()) {
                                if (getAccount().getBillingUtil().fetchGooglePlaySkuPrices(mBillingService).isEmpty()) {
                                    LOGGER.error("Google Play failed to give us the prices.", null);
                                    if (Global.features().isCiBuild()) {
                                        ToastUtils.showText("(CI build message only!) Google Play failed to give us the prices. Default to web billing!",
                                                Toast.LENGTH_LONG);
                                    }
                                } else {
                                    // Prices are read back from BillingUtil's cached map on the
                                    // handler and pushed to the price subject, which subscribers
                                    // use to show the price page.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isAttachedToActivity()) {
                                                LOGGER.debug("Billing activity finished, no need to display price", null);
                                                return;
                                            }
                                            LOGGER.debug("Billing activity finished, display price", null);
                                            Map<String, Price> skuToPriceMap = getAccount().getBillingUtil().getSkuToPriceMap();
                                            getPriceSubject().accept(skuToPriceMap);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("getSkuPrice", e);
                        } finally {
                            // Runs on every exit from the fetch, including the early return and
                            // any exception, so the connecting spinner never stays up.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isAttachedToActivity()) {
                                            return;
                                        }

                                        dismissConnectGooglePlaySpinner();

                                        /*
                                         * We originally wanted to show the price page, but
                                         * instead show web billing.
                                         */
                                        if (fetchGooglePricesOnCreate() &&    // only do this if not purchasing a test-sku
                                                !getAccount().getBillingUtil().isSkuPricesInitialized()) {
                                            // Prices were expected but never initialised. With no
                                            // network the user stays on this screen with only a
                                            // log entry; with a network the web upgrade page opens
                                            // and this activity finishes.
                                            if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                                                LOGGER.error("getSkuPrice: cannot complete fetch prices, network unreachable", null);
                                            } else {
                                                startActivity(WebActivity.createUpgradeIntent(getAccount(), mActivity, mOfferCode));
                                                mActivity.finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error("failure while handling finally block", e);
                                    }
                                }
                            });
                        }
                    }
                });

                // If creating or starting the thread throws, the catch below still dismisses the
                // spinner on the handler.
                networkFetchThread.start();
            } catch (Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            dismissConnectGooglePlaySpinner();
                        } catch (Exception e) {
                            // do nothing, this is final step boxed
                        }
                    }
                });
                LOGGER.error("OnServiceConnected", e);
            }
        }

        // Clearing mBillingService makes purchaseItem show the cannot-connect dialog (4427) and
        // keeps onDestroy from unbinding a connection that is already gone.
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
            LOGGER.debug("Billing: unbound from IAB", null);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        dismissConnectGooglePlaySpinner();
                    } catch (Exception e) {
                        // do nothing, this is final step boxed
                    }
                }
            });
        }
    };

    /**
     * Maps a response code to its name by array index; any index outside 0 to 8 throws, the
     * exception is swallowed and "" is returned. Example: 7 gives
     * "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED", while 9 or -1 give "".
     */
    public static String getIAB3ErrorCode(int code) {
        String codeString = "";
        try {
            codeString = sIAB3ErrorCodes[code];
        } catch (Exception e) {
        }
        return codeString;
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service starts on demand; onServiceConnected does the
     * rest of the work asynchronously.
     */
    protected void bindGoogleServiceOnCreate(final Context context) {
        try {
            // When the current account's network is blocked, no spinner is shown and no binding
            // happens, so mBillingService stays null and purchaseItem later reports that it cannot
            // connect.
            if (!ChinaNetworkUtil.isNotBlockedForCurrentAccount()) {
                return;
            }

            // The spinner must be shown before binding, because onServiceConnected and
            // onServiceDisconnected both dismiss it.
            showConnectGooglePlaySpinner();
            Global.serviceBinder().bindService(context, BillingUtil.newIABServiceIntent(),
                    mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            // A failed bind dismisses the spinner and shows the cannot-connect dialog, whose only
            // button finishes the activity.
            dismissConnectGooglePlaySpinner();
            LOGGER.error("Can not connect to google play", e);
            betterShowDialog(4427);
        }
    }

    /**
     * Builds the billing dialog for the given id
     */
    @Override
    public Dialog buildDialog(int id) {
        // Each case builds a new dialog whenever it is called. Error dialogs built with
        // createDialog close the activity on OK or cancel, while 4426 is the cancelable "please
        // wait" spinner removed by the purchase flow.
        switch (id) {
            case 4426: {
                // Kept in mProgressDialog; GetPendingPurchaseTask shows this id before the server
                // call, and the purchase flow removes it once the buy intent starts or fails.
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;
            }
            case 4427:
                return createMarketDialog(R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
            case 4430:
                return createErrorDialog(R.string.already_premium_title, R.string.already_premium_text, null);
            case 4431:
                return createErrorDialog(R.string.billing_incomplete_title, R.string.billing_incomplete_msg, null);
            case 4436: {
                Dialog webBillingDialog = createWebBillingDialog();
                return webBillingDialog;
            }
            case 4429:
                return createErrorDialog(R.string.billing_incomplete_title, R.string.billing_incomplete_msg, null);
            case 4432: {
                // The stored extra text is shown inside brackets after the message, then cleared
                // so a later failure dialog does not show a stale reason.
                AlertDialog errorDialog = createErrorDialog(R.string.purchase_fail_title, R.string.purchase_fail_text, mLastErrorString);
                mLastErrorString = null;
                return errorDialog;
            }
            case 4434:
                // An icon of -1 tells createDialog to set no icon.
                return createDialog(-1, R.string.processing_payment_title, R.string.processing_payment_text, null);
            case 4433:
                return createErrorDialog(R.string.purchase_fail_title, R.string.network_is_unreachable, null);
            case 4437:
                return createPendingTeamStarterPackSetupDialog();
            default:
                // Any id not handled here goes to BillingFragment.
                return super.buildDialog(id);
        }
    }

    /**
     * Uses hide() and not dismiss(), so the ProgressDialog object survives; onDestroy dismisses it
     * for good.
     */
    protected void dismissConnectGooglePlaySpinner() {
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.hide();
        }
    }

    /**
     * True unless a test SKU was loaded in onCreate; both the price fetch and the web-billing
     * fallback after connecting depend on it.
     */
    protected boolean fetchGooglePricesOnCreate() {
        return mTestSku == null;
    }

    /**
     * Turns an internal SKU into the SKU Google Play knows, which purchaseItem stores in mSku.
     */
    protected String getProviderSku(String internalSku) {
        return getAccount().getBillingUtil().getBillingProviderSku(internalSku);
    }

    /**
     * Retrieves the price of the item from cache or fetches remotely via Play Store APIs.
     *
     * @return sku price or null if it cannot be fetched
     */
    @Nullable
    protected String getSkuPrice() {
        // mSku holds the provider SKU, so it is mapped back to the internal SKU before the price
        // lookup; the result can be null when no price was fetched.
        String internalSku = getAccount().getBillingUtil().getInternalSku(mSku);
        return getAccount().getBillingUtil().getSkuPrice(internalSku);
    }

    /**
     * A null exception or a detached fragment is ignored. PREMIUM_PENDING and ALREADY_PREMIUM only
     * show their dialog and return, while every other code also reaches ErrorReporter.report after
     * its dialog.
     */
    protected void handleENPurchaseServiceException(ENPurchaseServiceException exception) {
        if (exception == null || !isAttachedToActivity()) {
            return;
        }

        LOGGER.error("handleENPurchaseServiceException errorCode = "
                + exception.getErrorCode(), exception);

        switch (exception.getErrorCode()) {
            case PREMIUM_PENDING:
                betterShowDialog(4431);
                return;
            case ALREADY_PREMIUM:
                betterShowDialog(4430);
                return;
            case INVALID_RECEIPT:
                betterShowDialog(4429);
                break;
            case SYSTEM_ERROR:
                betterShowDialog(4436);
                break;
            default:
                // For unlisted codes the enum name becomes the bracketed extra text on the
                // purchase-failed dialog (4432), e.g. "Purchase failed [ CODE ]".
                mLastErrorString = exception.getErrorCode().toString();
                betterShowDialog(4432);
                break;
        }

        ErrorReporter.report(exception);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 is the request code passed to startIntentSenderForResult in
        // GetPendingPurchaseTask.onPostExecute; any other request code is ignored here.
        if (requestCode == 1002) {
            final Context ctx = Evernote.getAppContext();
            final BillingPreference billingPref = getAccount().getBillingUtil().getBillingPref();

            LOGGER.info("Billing:onActivityResult result code is " + resultCode, null);
            if (resultCode == Activity.RESULT_OK) {
                // The default of -1 is not 0, so a result without a RESPONSE_CODE extra takes the
                // not-successful branch.
                int responseCode = data.getIntExtra(RESPONSE_CODE, -1);
                LOGGER.info("Billing:onActivityResult response code is " + responseCode, null);

                if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                    final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    // Both the purchase JSON and its signature are needed to verify the purchase.
                    // If either is missing, the preference is marked as an error response and the
                    // web-billing dialog (4436) is offered.
                    if (purchaseData == null) {
                        /*
                         * We got an invalid purchase response!
                         */
                        billingPref.onGooglePurchaseErrorResponse();
                        LOGGER.error("Billing:onActivityResult purchaseData is null, cannot continue payment", null);
                        mLastErrorString = "invalid INAPP_PURCHASE_DATA";
                        betterShowDialog(4436);
                        return;
                    } else if (dataSignature == null) {
                        /*
                         * We got an invalid signature!
                         */
                        billingPref.onGooglePurchaseErrorResponse();
                        LOGGER.error("Billing:onActivityResult dataSignature is null, cannot continue payment", null);
                        mLastErrorString = "invalid INAPP_DATA_SIGNATURE";
                        betterShowDialog(4436);
                        return;
                    }

                    // Sending the purchase to the server is network work, so it runs on its own
                    // thread; its outcome returns through getPurchaseCompletedCallback.
                    try {
                        LOGGER.info("Billing:onActivityResult successful payment, launching thread", null);
                        Thread purchaseThread = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    LOGGER.info("Billing:onActivityResult successful payment"
                                            + " calling EN Server", null);

                                    if (billingPref.getLastPurchaseRequestSku() == null) {
                                        // only logged, processing continues
                                        LOGGER.debug("Billing:onActivityResult last sku requested is null!!", null);
                                    }

                                    // When mSku is null here, the provider SKU is read from the
                                    // signed purchase data so the preference and server call still
                                    // get a SKU.
                                    if (mSku == null) {
                                        final String errMsg = "Billing:onActivityResult mSku"
                                                + " is null!";
                                        LOGGER.error(errMsg, null);

                                        mSku = BillingUtil.getProviderSkuFromSignedData(purchaseData);
                                    }

                                    // Update billing preferences with info from Google Play:
                                    billingPref.onGooglePurchaseSuccessResponse(mTxnId, mSku,
                                            purchaseData, dataSignature);
                                    // The preference is updated first, so the purchase stays
                                    // recorded even if this server call fails; checkBilling can
                                    // later find it in progress and resend it.
                                    getAccount().getBillingUtil().processGooglePurchaseData(ctx, purchaseData,
                                            dataSignature, mSku, getPurchaseCompletedCallback());

                                    LOGGER.info("Billing:onActivityResult successful payment"
                                            + " called EN Server", null);
                                } catch (Exception e) {
                                    LOGGER.error("Billing exception during app -> EN comm", e);
                                }
                            }});
                        purchaseThread.start();
                    } catch (Exception e) {
                        LOGGER.error("Billing:onActivityResult,error while processing payment", e);
                        betterShowDialog(4432);
                    } finally {
                        // Runs whether or not the thread started, so the "please wait" dialog
                        // (4426) is always removed; the thread's result arrives later.
                        betterRemoveDialog(4426);
                    }
                } else {
                    /*
                     * Response code not OK, only drop the progress dialog.
                     */
                    LOGGER.info("Billing:onActivityResult not successful payment responseCode = "
                            + responseCode, null);
                    betterRemoveDialog(4426);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the intent may be null, hence the guard; the code read here is not
                // used further.
                int responseCode = -1;
                if (data != null) {
                    responseCode = data.getIntExtra(RESPONSE_CODE, -1);
                }
                // Marks the request as ended so it is not treated as a pending Google response on
                // the next connect, then closes the billing screen.
                billingPref.onGooglePurchaseErrorResponse();
                LOGGER.error("Billing:onActivityResult, got cancelled", null);

                mActivity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("onCreate()", null);
        super.onCreate(savedInstanceState);

        // Test SKUs are read only for recurring-subscription billing; for other types mTestSku
        // stays null and prices are fetched on connect.
        if (BillingUtil.getIAPBillingType() == BillingUtil.IAP_Billing.BILLING_RECURRING_SUBSCRIPTION) {
            mTestSku = BillingUtil.getTestSkuFromPrefs();
        }

        LOGGER.debug("binding to InAppBillingService", null);
        // The application context is bound here and the same context unbinds in onDestroy.
        bindGoogleServiceOnCreate(Evernote.getAppContext());
        LOGGER.debug("binding to InAppBillingService - done", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unbinds only while the service is connected; after onServiceDisconnected, or when
            // binding never happened, mBillingService is null and unbinding is skipped.
            if (mBillingService != null) {
                Evernote.getAppContext().unbindService(mServiceConn);
            }
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

    @Override
    public void onStart() {
        LOGGER.debug("onStart()", null);
        super.onStart();

        // finish() does not stop this method, so checkBilling still runs; its catch-all logs the
        // failure when account info is null.
        if (getAccount().getAccountInfo() == null) {
            mActivity.finish();
        }

        checkBilling();
    }

    @Override
    public void purchaseItem(String internalSku, final Activity activity) {
        LOGGER.debug("purchaseItem - called with internalSku = " + internalSku, null);

        // Two preconditions, checked in order: a reachable network (otherwise dialog 4433) and a
        // bound billing service (otherwise dialog 4427). Either failure stops the purchase before
        // mSku is changed.
        if (NetworkUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            LOGGER.error("Billing: cannot complete purchase, network unreachable", null);
            betterShowDialog(4433);
            return;
        } else if (mBillingService == null) {
            LOGGER.error("Billing: cannot complete purchase, cannot connect to google play", null);
            betterShowDialog(4427);
            return;
        }

        // mSku is the state the rest of the flow shares: the task's payload and getBuyIntent, the
        // recorded purchase request and onActivityResult all read it.
        mSku = getProviderSku(internalSku);

        LOGGER.debug("purchaseItem - providerSku (mSku) = " + mSku, null);

        // This block only logs whether the SKU round-trips to a Premium or Plus internal SKU; it
        // changes nothing.
        if (DEBUG) {
            String internalSkuFromProviderSku = getAccount().getBillingUtil().getInternalSku(mSku);
            LOGGER.debug("purchaseItem - internalSkuFromProviderSku = "
                    + internalSkuFromProviderSku, null);

            if (BillingUtil.isPremiumSku(internalSkuFromProviderSku)) {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku returned true for isPremiumSku", null);
            } else if (BillingUtil.isPlusSku(internalSkuFromProviderSku)) {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku returned true for isPlusSku", null);
            } else {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku did not match as Plus or Premium!", null);
            }
        }

        if (Global.features().isCiBuild() && getAccount().getBillingUtil().isPremiumSkuOverridden()) {
            ToastUtils.showText(mSku, Toast.LENGTH_LONG);
        }

        // The task runs the server call in the background and launches the buy intent in
        // onPostExecute.
        new GetPendingPurchaseTask().execute(mSku);
    }

    protected void showConnectGooglePlaySpinner() {
        // A new spinner is made on every call and replaces the old reference; onDestroy dismisses
        // only the latest one.
        mSpinner = new ProgressDialog(mActivity);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(mActivity.getString(R.string.google_play_connect_msg));
        mSpinner.setCancelable(true);
        // Cancelling the connect spinner leaves the billing screen, since no purchase can start
        // without the service.
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GoogleBillingFragment.this.mActivity.finish();
            }
        });

        mSpinner.show();
    }

    @Override
    public int getDialogId() {
        return 4425;
    }

    @Override
    protected String getFragmentName() {
        return "GoogleBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        // Cache key under which the superclass keeps this fragment's price relay.
        return GOOGLE_BILLING_BEHAVIOR_RELAY;
    }

    protected String getSkuType() {
        // Item type passed to getBuyIntent; "subs" marks the SKU as a subscription, not a one-time
        // product.
        return "subs";
    }

    protected boolean isSkuConsumable() {
        // Recorded with each purchase request in BillingPreference; false here, so purchases are
        // not treated as consumable.
        return false;
    }

    private void checkBilling() {
        try {
            // A purchase still in progress (from an earlier run, for example) is resent to the
            // server, and the user sees the billing-incomplete dialog (4429) while it completes.
            if (getAccount().getBillingUtil().isTransactionInProgress(Evernote.getAppContext())) {
                LOGGER.debug("checkBilling() billing pending", null);
                getAccount().getBillingUtil().resendGooglePurchaseData(mActivity, getPurchaseCompletedCallback());
                betterShowDialog(4429);
            } else if (getAccount().getAccountInfo().isTspSetupPending()) {
                LOGGER.debug("checkBilling() TSP setup pending, user backed out of setup page", null);
                betterShowDialog(4437);

                // A sync with a user refresh picks up the setup once the service has it.
                if (getAccount().getAccountInfo().isTspSetupStarted()) {
                    // The sync runs only when setup has started; a setup that is pending but not
                    // started gets just the dialog.
                    SyncService.startSync(getContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "TSP setup pending");
                }
            }
        } catch (Exception e) {
            LOGGER.error("checkBilling", e);
        }
    }

    /**
     * Create a Dialog without anything but supplied text and a done button
     */
    private AlertDialog createDialog(int icon, int title, int text, String error) {
        String text_string = mActivity.getString(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // Any negative icon means none, as used by the processing-payment dialog (4434).
        if (icon >= 0) {
            builder.setIcon(icon);
        }

        // Example: message "M" with error "E" shows "M [ E ]"; a null error leaves the message as
        // it is.
        if (error != null) {
            text_string = text_string + " [ " + error + " ]";
        }

        // Both cancelling and pressing OK finish the activity, so each dialog built here ends the
        // billing screen.
        builder.setTitle(title)
                .setMessage(text_string)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                });
        return builder.create();
    }

    private AlertDialog createErrorDialog(int title, int text, String error) {
        // Same as createDialog but with the system warning icon.
        return createDialog(android.R.drawable.stat_sys_warning, title, text, error);
    }

    private Dialog createMarketDialog(int title, int text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so the only way out is OK, which finishes the activity.
        builder.setTitle(title)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mActivity.finish();
                    }
                });

        return builder.create();
    }

    /**
     * Dialog asking the user to finish the pending Team Starter Pack setup.
     */
    private AlertDialog createPendingTeamStarterPackSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Both buttons finish the activity: Cancel starts the business-setup-success screen, OK
        // opens the web setup page.
        builder.setTitle(R.string.billing_tsp_setup_pending_title)
                .setMessage(R.string.billing_tsp_setup_pending_msg)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        BillingUtil.startActivityOnBusinessSetupSuccess(mActivity);
                        mActivity.finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(WebActivity.createBusinessSetupIntent(getAccount()));
                        mActivity.finish();
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private AlertDialog createWebBillingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Cancel only closes the dialog and keeps the user here; OK opens the web upgrade page
        // with the current offer code and finishes this activity.
        builder.setTitle(R.string.purchase_fail_redirect_title)
                .setMessage(R.string.google_purchase_fail_redirect_text)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(WebActivity.createUpgradeIntent(getAccount(), GoogleBillingFragment.this.mActivity, mOfferCode));
                        GoogleBillingFragment.this.mActivity.finish();
                    }
                });
        return builder.create();
    }

    static GoogleBillingFragment newInstance() {
        // Package-private factory; the new fragment has no arguments, and its state is set later
        // in onCreate.
        GoogleBillingFragment fragment = new GoogleBillingFragment();

        return fragment;
    }

    protected PurchaseCompletedCallback getPurchaseCompletedCallback() {
        // Protected so subclasses can supply their own callback; used by the lost-transaction
        // check, by resending in checkBilling and by onActivityResult.
        return mPurchaseCompletedCallback;
    }

    /**
     * Receives the server's verdict on a purchase. Service exceptions go to
     * handleENPurchaseServiceException, and completions are handled by their response code below.
     */
    private PurchaseCompletedCallback mPurchaseCompletedCallback = new PurchaseCompletedCallback() {
        @Override
        public void onENPurchaseServiceException(AccountInfo2 accountInfo, ENPurchaseServiceException e) {
            handleENPurchaseServiceException(e);
        }

        @Override
        public void onPurchaseCompleted(Context ctx, AccountInfo2 accountInfo, Consts.PurchaseState purchaseState, String sku, long timestamp, String purchaseToken, String responseCode) {

            // A null code returns without finishing, so the user stays on the billing screen.
            if (responseCode == null) {
                LOGGER.info("onPurchaseStateChange - responseCode is null; aborting!", null);
                return;
            } else {
                LOGGER.info("onPurchaseStateChange - responseCode is = " + responseCode, null);
            }

            // Any code that ENPurchaseServiceClient does not count as a success closes the billing
            // screen with no dialog.
            if (!ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode)) {
                LOGGER.info("onPurchaseStateChange - failure", null);
                mActivity.finish();
                return;
            }

            // Only SUCCESS and ALREADY_PREMIUM lead to the confirmation; other success codes fall
            // through and leave the screen open.
            if (responseCode.equals("SUCCESS") || responseCode.equals("ALREADY_PREMIUM")) {
                LOGGER.info("onPurchaseStateChange - sucess", null);
                // The tier-upgrade confirmation is shown when premium education is off or the app
                // is not ready; otherwise the screen only finishes.
                if (!PremiumEducationPostConversionTest.showPremiumEducation() || !Evernote.isReady()) {
                    Intent upgradeComplete = getAccount().getBillingUtil().generateTierUpgradeConfirmationIntent(
                            mActivity, sku,
                            mOfferCode);
                    mActivity.startActivity(upgradeComplete);
                }
                mActivity.finish(); // leave the billing screen!
            }
        }
    };

    /**
     * Gets a transaction id for mSku in the background, then on the main thread builds the payload
     * and launches Google Play's buy flow, or falls back to web billing on any failure.
     */
    protected class GetPendingPurchaseTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Posted rather than shown directly, and skipped when detached, so the "please wait"
            // dialog (4426) is shown only while the fragment has an activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }

                    betterShowDialog(4426);
                }
            });
        }

        @Override
        protected String doInBackground(String... sku) {
            String txnId = null;

            try {
                // The server is asked for a txnId unless mTestSku is set and is a Google Play
                // testing SKU; a null mTestSku always takes the server path.
                if (mTestSku == null || !BillingUtil.isGooglePlayTestingSku(mTestSku)) {
                    /*
                     * Try to get a txnID from the server:
                     */
                    ENPurchaseServiceClient purchaseClient = Global.purchaseClient();
                    // Only sku[0] is used; purchaseItem passes mSku.
                    txnId = purchaseClient.invokeGetPendingPurchase(
                            Evernote.getAppContext(), getAccount().getAccountInfo(), sku[0]);
                } else {
                    /*
                     * Always return random txnId for testing google:
                     */
                    Random random = new Random();
                    // A test purchase gets a random signed long as its id, e.g. "-42", so it never
                    // touches the purchase server.
                    txnId = "" + random.nextLong();
                }
            } catch (final ENPurchaseServiceException e) {
                // The exception is handled on the handler, and txnId stays null, so onPostExecute
                // also removes the progress dialog and shows web billing.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleENPurchaseServiceException(e);
                    }
                });
            }

            return txnId;
        }

        @Override
        protected void onPostExecute(String txnId) {
            if (!isAttachedToActivity()) {
                return;
            }

            // Null and "" count the same: with no transaction id the buy intent cannot be built,
            // so web billing is offered.
            if (TextUtils.isEmpty(txnId)) {
                /*
                 * We couldn't get a transaction Id from the server,
                 * so fall back to web billing.
                 */
                betterRemoveDialog(4426);
                betterShowDialog(4436);
                LOGGER.error("Billing:onPostExecute showing web billing"
                        + " could not get txnid from server", null);
                return;
            }

            int apiVersion = -1;

            try {
                // The Play Store API version is passed to getBuyIntent.
                apiVersion = BillingUtil.getPlayStoreApiVersion();
                int userId;
                try {
                    // Without a userId the payload cannot be built; the exception text becomes the
                    // bracketed detail on the purchase-failed dialog (4432).
                    userId = getAccount().getAccountInfo().getUserId();
                } catch (Exception e) {
                    mLastErrorString = e.toString();
                    betterRemoveDialog(4426);
                    betterShowDialog(4432);
                    LOGGER.error("Billing:onPostExecute Unable to get userId", e);
                    return;
                }
                /*
                 * The developer payload is the sku, the txnId and the userId.
                 */
                String payLoad = mSku + "," + txnId + "," + userId;

                // Stored before the buy intent starts so onActivityResult can record it with the
                // purchase. Payload example: mSku "s1", txnId "77", userId 5 gives "s1,77,5".
                mTxnId = txnId;

                Bundle buyIntentBundle = null;
                LOGGER.debug("Billing: calling getBuyIntent sku = " + mSku + " skuType="
                        + getSkuType() + " apiVersion = " + apiVersion + " payload = " + payLoad, null);
                // A null mBillingService throws NullPointerException here, which is caught below
                // and leads to web billing.
                buyIntentBundle = mBillingService.getBuyIntent(apiVersion,
                        Evernote.getAppContext().getPackageName(), mSku, getSkuType(),
                        payLoad);
                Integer responseCode = buyIntentBundle.getInt("RESPONSE_CODE");

                // Code 0 means Google Play accepted the request and returned a BUY_INTENT; any
                // other code is logged by name and sends the user to web billing.
                if (responseCode != null && responseCode.intValue() == 0) {
                    LOGGER.debug("Billing: getBuyIntent success responseCode = " + responseCode + " ," +
                            getIAB3ErrorCode(responseCode.intValue()), null);

                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // The result returns to onActivityResult with request code 1002; the empty
                    // Intent and zero flags add nothing to the result.
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1002,
                            new Intent(), 0, 0, 0);

                    LOGGER.debug("Billing: setLastPurchaseRequest set to " + mSku + " price:" + getSkuPrice(), null);

                    BillingPreference billingPreference = getAccount().getBillingUtil().getBillingPref();
                    // Records SKU, price and consumability as the last purchase request;
                    // getSkuPrice may return null if prices were never fetched.
                    billingPreference.onGooglePurchaseRequested(mSku,
                            getSkuPrice(),
                            isSkuConsumable());

                    LOGGER.debug("Billing: getBuyIntent purchase started", null);
                    betterRemoveDialog(4426);
                } else {
                    LOGGER.error("Billing: getBuyIntent failed responseCode = " + responseCode + " ," +
                            getIAB3ErrorCode(responseCode), null);
                    // Example: code 7 stores "code = BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED";
                    // an unknown code stores "code = ".
                    mLastErrorString = "code = " + getIAB3ErrorCode(responseCode);
                    betterRemoveDialog(4426);
                    betterShowDialog(4436);
                }
            } catch (NullPointerException e) {
                // A null service or a missing BUY_INTENT lands here; the progress dialog is
                // removed and web billing offered, as in the general catch below.
                betterRemoveDialog(4426);
                betterShowDialog(4436);
            } catch (Exception e) {
                mLastErrorString = e.toString();
                betterRemoveDialog(4426);
                betterShowDialog(4436);
            }
        }
    }
}
