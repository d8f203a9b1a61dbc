/*
 * Manages one account's billing: it picks which commerce provider (GOOGLE, AMAZON or WEB) handles
 * purchases, caches the mapping from provider SKUs to internal SKUs together with store and web
 * prices, and recovers purchases that were interrupted before the server confirmed them. The SKU
 * mapping comes from a JSON file on the account's marketing host or from a test override, store
 * prices come through the bound in-app billing service, and web prices come from a commerce
 * endpoint, with each cache carrying its own expiration timestamp. Store prices are keyed through
 * the mapping, so the mapping must be loaded before prices are populated. Purchase recovery runs
 * from checkForIncompleteGooglePurchase through manageIncompleteGooglePurchase and
 * manageLostGooglePlayTransaction into processGooglePurchaseData. That last step sends the receipt
 * to the server, updates BillingPreference, and schedules retries through the BillingHelper alarm.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.ServiceLevel;

import app.billing2.AmazonBillingProvider;
import app.billing2.BillingProvider;
import app.billing2.BillingProviderException;
import app.billing2.CommerceService;
import app.billing2.GoogleBillingHandler;
import app.billing2.StubBillingHandler;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.tracker.Tracker2;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureAvailabilityChecker;
import com.evernote.util.Global2;
import com.evernote.util.JsonRequestHelper;
import com.evernote.util.MapFormatter;

import component.ComponentLocator;

import display.DisplayUtils;

import com.android.vending.billing.IInAppBillingService;

import io.reactivex.internal.operators.single.SingleFromCallable;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;


import io.reactivex.functions.Function;

public class BillingUtilImpl extends BillingUtil {
    protected static final Logger2 LOGGER = Logger2.forClass(BillingUtilImpl.class);
    /**
     * True on non-public builds; it gates the extra logging of request URLs and SKU maps.
     */
    private static final boolean DEBUG = !Evernote.isPublicBuild();
    /**
     * Created once per account in the constructor; its alarm is the retry mechanism for purchases
     * that are pending or failed at the server.
     */
    private BillingHelper mBillingHelper = null;
    /**
     * Persists purchase progress flags (pending server processing, pending store response, pending
     * consumption) that drive the recovery branches below.
     */
    private BillingPreference mBillingPref = null;
    /**
     * Internal SKU to web price. It starts empty rather than null so the cache checks work before
     * the first fetch, and it is replaced by a new map on each "ok" response.
     */
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();
    /**
     * Internal SKU to store price; null until prices are first populated. A value can be null when
     * the store returned no price for a mapped provider SKU.
     */
    private volatile Map<String, Price> mInternalSkuToPriceMap = null;
    /**
     * Provider SKU (key) to internal SKU (value); getBillingProviderSku searches it by value,
     * getInternalSku by key.
     */
    private volatile Map<String, String> mProviderSkuToInternalSkuMap = null;

    private Account mAccount;
    /**
     * Created lazily by getBillingProvider and replaced by fallBacktoWebBilling; null until the
     * first successful creation.
     */
    private BillingProvider sBillingProvider;

    /**
     * Absolute time in milliseconds after which web prices count as stale; the initial 0 makes
     * them stale at once because the check uses <=.
     */
    private volatile long mInternalSkuToWebPriceExpiration = 0;
    /**
     * Absolute time in milliseconds after which the SKU mapping counts as stale; 0 or "now" forces
     * the next mapping fetch to go to the server.
     */
    private volatile long sSkuMappingExpiration = 0;

    @Override
    public synchronized boolean isWebSkuPricesInitialized() {
        // All three conditions must hold: a map exists, it holds at least one price, and its
        // expiration is still in the future.
        return (mInternalSkuToWebPriceMap != null && !mInternalSkuToWebPriceMap.isEmpty() && !isWebSkuPriceExpired());
    }

    @Override
    public synchronized boolean isSkuPricesInitialized() {
        // A populated map whose mapping has expired counts as uninitialized, because store prices
        // are keyed through that mapping.
        return (mInternalSkuToPriceMap != null && !isSkuMappingExpired() && !mInternalSkuToPriceMap.isEmpty());
    }

    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    @Override
    public synchronized boolean isBillingProviderInitialized() {
        return sBillingProvider != null;
    }

    @Override
    public synchronized BillingProvider getBillingProvider() throws BillingProviderException {

        Context context = Evernote.getAppContext();
        if (sBillingProvider == null) {
            try {
                // Called without a filter list, so the type resolution always ends in a non-null
                // value (WEB at worst).
                final CommerceService providerType = getBillingProviderType(context);
                if (providerType == CommerceService.AMAZON) {
                    sBillingProvider = new AmazonBillingProvider(mAccount);
                } else if (providerType == CommerceService.GOOGLE) {
                    sBillingProvider = new GoogleBillingHandler(mAccount, "subs");
                } else {
                    sBillingProvider = new StubBillingHandler(mAccount);
                }
            } catch (Exception e) {
                LOGGER.debug("ENAndroidBilling:exception in creating provider", e);
            } finally {
                // Sent in finally so listeners hear about every creation attempt, including one
                // that threw.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BILLING_PROVIDER_INITIALIZED"));
                LOGGER.debug("ENAndroidBilling:isGooglePlayBillingAvailable provider initialized sending local broadcast", null);
            }
        }
        LOGGER.debug("ENAndroidBilling:creating billing provider:" + sBillingProvider, null);
        return sBillingProvider;
    }

    @Nullable
    @Override
    public CommerceService getBillingProviderType(final Context context, final CommerceService... filterList) {
        if (Global2.features().isTestOptionsEnabled() &&
                PreferenceRegistry.TestPrefs.useWebBilling.get()) {
            LOGGER.debug("getBillingProviderType - USE_WEB_BILLING test option is enabled; returning WEB", null);
            return CommerceService.WEB;
        } else if (mAccount.info().isChinaAccount()) {
            LOGGER.debug("getBillingProviderType - isChinaProfile() is true; returning WEB", null);
            return CommerceService.WEB;
        } else if (InAppVsWebBillingTest.isForceWebBillingEnabled()) {
            LOGGER.debug("getBillingProviderType - isForceWebBillingEnabled() returned true; returning WEB", null);
            return CommerceService.WEB;
        } else if (mAccount.info().getServiceLevel() == ServiceLevel.PLUS) {
            // The PLUS branch never returns anything but WEB; every other path falls through to
            // the device checks below.
            if (SplitTestManager.getSplitTest().getBooleanValue(GtmExperiment.PURCHASE_ELIGIBILITY)) {
                if (CollectionUtil.isEmptyArray(filterList) || CollectionUtil.containsObject(CommerceService.WEB, filterList)) {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user; returning WEB", null);
                    return CommerceService.WEB;
                } else {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user, but WEB is not in acceptedTypesList; falling through", null);
                }
            } else {
                LOGGER.debug("getBillingProviderType - GTM flag is disabled for PLUS user; falling through", null);
            }
        }

        // isGoogle needs supported in-app billing and a release property other than "amazon".
        if (isGoogle(context)) {
            if (CollectionUtil.isEmptyArray(filterList) || CollectionUtil.containsObject(CommerceService.GOOGLE, filterList)) {
                LOGGER.debug("getBillingProviderType - returning GOOGLE", null);
                return CommerceService.GOOGLE;
            } else {
                LOGGER.debug("getBillingProviderType - matched GOOGLE, but GOOGLE is not in filterList", null);
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match GOOGLE", null);
        }

        if (BillingUtil.isAmazon()) {
            if (CollectionUtil.isEmptyArray(filterList) || CollectionUtil.containsObject(CommerceService.AMAZON, filterList)) {
                LOGGER.debug("getBillingProviderType - returning AMAZON", null);
                return CommerceService.AMAZON;
            } else {
                LOGGER.debug("getBillingProviderType - matched AMAZON, but AMAZON is not in filterList", null);
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match AMAZON", null);
        }

        // An empty filter always reaches this return, so callers that pass no filter never receive
        // null.
        if (CollectionUtil.isEmptyArray(filterList) || CollectionUtil.containsObject(CommerceService.WEB, filterList)) {
            LOGGER.debug("getBillingProviderType - returning WEB", null);
            return CommerceService.WEB;
        } else {
            LOGGER.debug("getBillingProviderType - matched WEB, but WEB is not in filterList", null);
        }

        LOGGER.warn("getBillingProviderType - no matches found; returning null", null);
        return null;
    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        if (mInternalSkuToPriceMap != null) {
            return Collections.unmodifiableMap(mInternalSkuToPriceMap);
        }
        return null;
    }

    @Override
    public String getBillingProviderSku(String internalSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getBillingProviderSku: null, Sku internal map is null", null);
            return null;
        } else {
            for (Map.Entry<String, String> mapEntry : mProviderSkuToInternalSkuMap.entrySet()) {
                if (TextUtils.equals(mapEntry.getValue(), internalSku)) {
                    final String sku = mapEntry.getKey();
                    // The toast appears only while a test override is active and prices have been
                    // loaded.
                    if (isPremiumSkuOverridden() && mInternalSkuToPriceMap != null) {
                        // Posted to the main looper because Toast must be shown from a looper
                        // thread, and this lookup can run off the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Evernote.getAppContext(), "OVERRIDDEN SKU: " + sku, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return sku;
                }
            }
        }
        return null;
    }

    @Override
    public String getInternalSku(String providerSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getInternalSku: null, Sku internal map is null", null);
            return null;
        } else {
            return mProviderSkuToInternalSkuMap.get(providerSku);
        }
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        // Setting the expiration to "now" makes isWebSkuPriceExpired true at once, because it
        // compares with <=. The next fetchWebSkuToPriceMap then hits the network while the old
        // prices stay readable.
        mInternalSkuToWebPriceExpiration = System.currentTimeMillis();
    }

    /**
     * Requests web prices for internalSkus. With no auth token or a non-"ok" status, it retries
     * once with the fallback list, and passing null as the new fallback stops any deeper
     * recursion. Exceptions are logged and swallowed without a fallback, leaving the previous map
     * and expiration in place.
     */
    private void fetchWebSkuToPriceMapInternal(String[] internalSkus, String[] fallbackInternalSkus) {
        try {
            // The account's session token; without one, only the fallback SKUs are tried.
            String evernoteToken = EvernoteService.getSession2(Evernote.getAppContext(), mAccount.info()).getAuthenticationToken();

            if (evernoteToken == null) {
                if (fallbackInternalSkus != null) {
                    Logger2.log("No auth token, falling back to just getting the main SKUs");
                    fetchWebSkuToPriceMapInternal(fallbackInternalSkus, null);
                }
                return;
            }

            // The SKU list and the token are both carried in the URL; the request body holds only
            // the cookie-policy field.
            String requestUrl = ServiceUrls.buildCommerceAuthUrl(mAccount.info().getServiceUrl(), internalSkus, evernoteToken);

            Request.Builder request = JsonRequestHelper.buildAcceptLanguageRequest(requestUrl);
            FormBody.Builder body = new FormBody.Builder();
            body.add("http.protocol.cookie-policy", "compatibility");
            request.method("PUT", body.build());

            JSONObject result = JsonRequestHelper.requestForJSON(request.build());
            DiagnosticsReporter.logIfVerbose(LOGGER, result.toString());
            // Only an "ok" status replaces the cached map. SKUs missing from the response are left
            // out of the new map rather than stored as null.
            if ("ok".equals(result.optString("status"))) {
                mInternalSkuToWebPriceMap = new HashMap<>();
                for (String internalSku : internalSkus) {
                    // The response is keyed by web item code, while the cache is keyed by internal
                    // SKU, so each code is turned back into its internal SKU here.
                    final String skuCode = BillingUtil.getWebBillingItemCode(internalSku);
                    JSONObject webSkuInfo = result.optJSONObject(skuCode);
                    if (webSkuInfo != null) {
                        WebPrice priceFromServer = new WebPrice(internalSku, webSkuInfo);
                        mInternalSkuToWebPriceMap.put(internalSku, priceFromServer);
                    }
                }
                // The expiration is set even if no SKU matched. An empty map still reads as
                // uninitialized, so the next call refetches anyway.
                mInternalSkuToWebPriceExpiration = System.currentTimeMillis() + WEB_SKU_PRICE_EXPIRATION;
            } else {
                LOGGER.info("Error fetchWebSkuToPriceMap response:" + result + "\n request:" + requestUrl, null);
                if (fallbackInternalSkus != null) {
                    LOGGER.warn("Falling back to just getting the main SKUs", null);
                    fetchWebSkuToPriceMapInternal(fallbackInternalSkus, null);
                }
            }
        } catch (final Exception e) {
            LOGGER.error("Billing fetchWebSkuToPriceMap", e);
        }
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        Map<String, Price> webPriceMap = mInternalSkuToWebPriceMap;
        if (webPriceMap != null && !webPriceMap.isEmpty() && !isWebSkuPriceExpired()) {
            return Single.just(mInternalSkuToWebPriceMap);
        }

        Callable<Map<String, Price>> callable = new Callable<Map<String, Price>>() {
            @Override
            public Map<String, Price> call() throws Exception {
                // All SKUs are requested first. If that fails, only the main SKUs are requested,
                // and the Pro set is used only when the Pro tier is available.
                fetchWebSkuToPriceMapInternal(InternalSKUs.ALL_SKUS,
                        mAccount.info().isProTierAvailable() ? InternalSKUs.MAIN_SKUS_WITH_PRO : InternalSKUs.MAIN_SKUS);
                return mInternalSkuToWebPriceMap;
            }
        };

        // Wraps the callable exactly as Single.fromCallable would, including the RxJava assembly
        // hook.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
    }

    @Override
    public boolean isTransactionInProgress(Context context) {
        boolean hasPendingPurchaseRequest = getBillingPref().isPurchasePendingEvernoteProcessing(mAccount.info());
        return hasPendingPurchaseRequest;
    }

    @Override
    public boolean isUserRecurringSubscription(Context context) {
        // A recurring subscription counts only when the user pays, the plan recurs, and in-app
        // billing is supported on this device.
        return (mAccount.info().isPayingUser()) && (mAccount.info().isPremiumRecurring()) && (isBillingSupported(context));
    }

    @Override
    public synchronized boolean isBillingSupported(Context context) {
        if (!mAccount.info().isChinaAccount() && !BillingUtil.isAmazon()) {
            BillingUtil.IAP_Billing iapBillingType = BillingUtil.getIAPBillingType();
            boolean supported = iapBillingType != BillingUtil.IAP_Billing.BILLING_NOT_AVAILABLE;
            LOGGER.debug("IAPBillingType = " + iapBillingType, null);
            return supported;
        }
        return false;
    }

    @Override
    public boolean isGoogle(Context context) {
        return isBillingSupported(context) && !"amazon".equals(ServiceUrls.releaseProperty);
    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean autoRenew) {
        Account evernoteAccount = mAccount;
        boolean user = evernoteAccount.info().isPayingUser();
        if (user && isBillingSupported(context)) {
            if (autoRenew) {
                String operatorName = evernoteAccount.info().getBillingOperator();
                return evernoteAccount.info().isPremiumRecurring() && ANDROID.equalsIgnoreCase(operatorName);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Package-private; the helper and preference are bound to this same account for the lifetime
     * of the instance.
     */
    BillingUtilImpl(Account account) {
        mAccount = account;
        mBillingHelper = new BillingHelper(mAccount);
        mBillingPref = new BillingPreference(Evernote.getAppContext(), account);
    }

    @Override
    public void checkForIncompleteGooglePurchase(final Context context, final PurchaseCompletedCallback callback) {

        if (BillingUtil.sIapBillingType == BillingUtil.IAP_Billing.BILLING_NOT_AVAILABLE) {
            LOGGER.error("checkForIncompleteGooglePurchase:google play billing not supported", null);
            return;
        }

        try {
            BillingUtil.invokeService(context, true, false, new BillingServiceClient() {
                @Override
                public boolean invoke(final IInAppBillingService sService) {
                    try {
                        LOGGER.debug("Billing:checkForIncompleteGooglePurchase bound to IAP-3", null);
                        manageIncompleteGooglePurchase(context, callback);
                        return true;
                    } catch (Exception e) {
                        LOGGER.error("Billing:checkForIncompleteGooglePurchase onServiceConnected", e);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            LOGGER.error("Failed in checkForIncompleteGooglePurchase", e);
        }
    }

    /**
     * The branch order matters: a purchase waiting on the server gets the retry alarm first. After
     * that, a purchase waiting on a store response is looked up at the store, and a purchase
     * waiting on consumption is consumed. The service is unbound when there is nothing to do or no
     * logged-in user.
     */
    protected void manageIncompleteGooglePurchase(final Context context, final PurchaseCompletedCallback callback) {

        if (mAccount != null && mAccount.isLoggedIn()) {
            LOGGER.info("Billing Application starting, user is LOGGED, check for transactions", null);

            // If we have any pending transactions
            if (isTransactionInProgress(context)) {
                LOGGER.info("Billing Application starting, billing is pending, setting alarm", null);

                // Restart the alarm for processing transactions in progress
                mBillingHelper.setAlarm(context);
            } else {
                final BillingPreference billingPref = getBillingPref();

                if (billingPref.isPurchasePendingGoogleResponse()) {
                    LOGGER.info("Billing we having a pending request sku = " + billingPref.getLastPurchaseRequestSku(), null);
                    // Runs on its own thread because the lookup makes a remote billing call and
                    // may make a network request to the server.
                    final Thread googlePlayThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LOGGER.info("Billing check if any transaction was pending at google play", null);
                            manageLostGooglePlayTransaction(context, sService, billingPref, callback);
                            LOGGER.info("Billing done checking if any transaction was pending at google play", null);
                            // Unbinding and clearing the shared service reference happen only
                            // after the lookup has finished using it.
                            BillingUtil.unbindFromGoogleBillingService(context);
                            sService = null;
                        }
                    });
                    googlePlayThread.start();
                } else if (billingPref.isPurchasePendingConsumption()) {
                    consumePurchase(context, billingPref.getLastPurchaseTokenToConsume());
                } else {
                    LOGGER.info("Billing no need to check transaction at google play", null);
                    unbindFromGoogleBillingService(context);
                }
            }
        } else {
            LOGGER.info("Billing Application starting, user is not logged in, cannot check for pending transactions, would check after login", null);
            unbindFromGoogleBillingService(context);
        }
    }

    /**
     * A null token is a no-op that returns true. A non-zero store response code is only logged,
     * and the consumption flag is cleared anyway, so no retry follows. Only exceptions make the
     * callback return false. The method's own return value reflects only exceptions thrown while
     * starting the bind.
     */
    boolean consumePurchase(final Context context, final String purchaseToken) {
        try {
            if (purchaseToken != null) {
                BillingUtil.invokeService(context, true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(final IInAppBillingService sService) {
                        try {
                            DiagnosticsReporter.logIfVerbose(LOGGER,"invoke consumePurchase purchaseToken:" + purchaseToken);
                            // In the in-app billing API, a response of 0 means success.
                            int response = sService.consumePurchase(BillingUtil.sGooglePlayApiVersion, context.getPackageName(), purchaseToken);
                            if (response != 0) {
                                LOGGER.info("consumePurchase was not successful, responseCode:" + response, null);
                            }
                            getBillingPref().onConsumePurchaseSuccess();
                        } catch (Exception e) {
                            LOGGER.error("Unexpected error in consumePurchase, will retry later", e);
                            return false;
                        }
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected error in consumePurchase, will retry later", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean alreadyPurchasedToday(Context context) {
        final long prevPurchaseTs = mAccount.info().getLastPurchaseCompleted();
        long tsFromPrevPurchase = System.currentTimeMillis() - prevPurchaseTs;
        if (tsFromPrevPurchase > 0 && tsFromPrevPurchase < DateUtils.DAY_IN_MILLIS) {
            return true;
        }
        return false;
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(final Context context, final String sku, final String offerCode) {
        Intent upgradeConfirmationIntent;
        String internalSku;
        if (CollectionUtil.containsObject(sku, InternalSKUs.ALL_SKUS)) {
            //assume input 'sku' is actually an internal sku
            internalSku = sku;
        } else {
            internalSku = getInternalSku(sku);
        }

        if (DEBUG) {
            LOGGER.debug("generateTierUpgradeConfirmationIntent - " +
                    "productId = " + sku +
                    "; internalSku = " + internalSku +
                    "; offerCode = " + offerCode, null);

            printSkuMaps("generateTierUpgradeConfirmationIntent");
        }

        if (internalSku != null) {
            upgradeConfirmationIntent = getTierConfirmationIntentForInternalSku(context, internalSku, offerCode);

        } else {
            final ServiceLevel serviceLevel = mAccount.info().getServiceLevel();

            if (serviceLevel != ServiceLevel.BASIC) {
                LOGGER.debug("generateTierUpgradeConfirmationIntent - internalSku was null; trying value from getServiceLevel()", null);
                // internalSku is always null in this branch; only the service level carries
                // information.
                upgradeConfirmationIntent = generateTierUpgradeConfirmationIntent(context, serviceLevel, internalSku, offerCode);

            } else {
                //if internalSku is null and we couldn't get a premium tier from the server, so just show the confirmation for a Plus plan
                upgradeConfirmationIntent = generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, offerCode);
            }
        }
        return upgradeConfirmationIntent;
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(
            final Context context, final ServiceLevel newServiceLevel, final String internalSku, final String offerCode) {
        return TierSuccessConfirmationActivity.createIntent(context, mAccount, newServiceLevel, internalSku, offerCode);
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(final Context context, final String internalSku, final String offerCode) {
        final Intent upgradeConfirmationIntent;
        if (BillingUtil.isPlusSku(internalSku)) {
            upgradeConfirmationIntent = generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku, offerCode);
        } else {
            upgradeConfirmationIntent = generateTierUpgradeConfirmationIntent(context, ServiceLevel.PREMIUM, internalSku, offerCode);
        }
        return upgradeConfirmationIntent;
    }

    @Override
    public void fallBacktoWebBilling() {
        sBillingProvider = new StubBillingHandler(mAccount);
    }

    @Override
    public void fetchSkuPrices(@Nullable CommerceService commerceService) {
        if (commerceService == null) {
            LOGGER.warn("fetchSkuPrices - providerType is null; aborting!", null);
            return;
        }

        if (commerceService == CommerceService.GOOGLE) {
            fetchGooglePlaySkuPrices();
        } else if (commerceService == CommerceService.AMAZON) {
            fetchEvernoteSkuMapping();
        }
    }

    /**
     * Swaps in a fresh empty price map before any check, so a null service or empty mapping leaves
     * prices empty and isSkuPricesInitialized false. Otherwise it asks the store for "subs" prices
     * of every mapped provider SKU and re-keys the results by internal SKU.
     */
    private void populateSkuPriceMap(IInAppBillingService sService) {

        mInternalSkuToPriceMap = new HashMap<>();
        Context context = Evernote.getAppContext();
        try {
            if (sService == null) {
                LOGGER.error("Billing getSkuPrice billing service is null", null);
                return;
            }

            if (mProviderSkuToInternalSkuMap == null || mProviderSkuToInternalSkuMap.isEmpty()) {
                LOGGER.error("SKU mapping is empty", null);
                return;
            }

            Map<String, Price> providerSkuToPriceMap = getProviderSkuToPriceMap(context, sService,
                    "subs", mProviderSkuToInternalSkuMap.keySet());

            // Transform sku based prices to EN price map
            for (final String sku : mProviderSkuToInternalSkuMap.keySet()) {
                // Example: the mapping {"p1" → "premium_1mon"} and a store result for "p1" yield
                // {"premium_1mon" → that price}. A provider SKU with no store result yields a null
                // price, which getSkuPrice reports as null.
                mInternalSkuToPriceMap.put(mProviderSkuToInternalSkuMap.get(sku), providerSkuToPriceMap.get(sku));
            }
        } catch (Exception e) {
            LOGGER.error("Billing fetchSKUPrices", e);
        }
    }

    @Override
    public void updatePremiumSkuFromOverride() {
        String override = PreferenceRegistry.TestPrefs.premiumSkuOverride.get();
        LOGGER.debug("Sku override updated value: " + override, null);

        if (mProviderSkuToInternalSkuMap == null) {
            mProviderSkuToInternalSkuMap = new HashMap<>();
        }
        mProviderSkuToInternalSkuMap.clear();
        // Clear internal sku map as well
        if (mInternalSkuToPriceMap != null) {
            mInternalSkuToPriceMap.clear();
        }

        if (!"0".equals(override)) {
            try {
                JSONObject jsonObj = new JSONObject(getPremiumTestSkuJson(override));
                for(String key: InternalSKUs.ALL_SKUS) {
                    // getString throws JSONException for a missing key, which stops the loop with
                    // a partial mapping and skips the expiration update below.
                    mProviderSkuToInternalSkuMap.put(jsonObj.getString(key), key);
                }
                sSkuMappingExpiration = System.currentTimeMillis() + BillingUtil.SKU_MAPPING_EXPIRATION;
                fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
            } catch (JSONException e) {
                LOGGER.error("Failed to parse json from override", e);
            }
        } else {
            // Marks the mapping expired so the mapping fetch reloads it from the server instead of
            // returning the cache.
            sSkuMappingExpiration = System.currentTimeMillis();
            fetchEvernoteSkuMapping();
            fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
        }
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        if (Global2.features().isReleaseBuild() || Global2.features().isBetaBuild()) {
            return false;
        }

        if (!isGoogle(Evernote.getAppContext())) {
            return false;
        } else {
            String override = PreferenceRegistry.TestPrefs.premiumSkuOverride.get();
            LOGGER.debug("PremiumSkuOverride: " + override, null);
            return !"0".equals(override);
        }
    }

    @Override
    public synchronized Map<String, String> fetchEvernoteSkuMapping() {

        if (mProviderSkuToInternalSkuMap != null
                && !mProviderSkuToInternalSkuMap.isEmpty()
                && !isSkuMappingExpired()) {
            return mProviderSkuToInternalSkuMap;
        }

        if (isPremiumSkuOverridden()) {
            updatePremiumSkuFromOverride();
            return mProviderSkuToInternalSkuMap;
        }

        // Fetch SKU mapping from server
        mProviderSkuToInternalSkuMap = new HashMap<>();
        String evernoteSKUMappingURL;

        final String marketingUrl = mAccount.info().getMarketingUrl();
        if (BillingUtil.isAmazon()) {
            evernoteSKUMappingURL = marketingUrl + "/download/amazon/commerce/PremiumCommerceSku.json";
        } else {
            evernoteSKUMappingURL = marketingUrl + "/download/android/commerce/PremiumCommerceSku.json";
        }

        if (DEBUG) {
            LOGGER.debug("fetchEvernoteSkuMapping - marketingUrl = " + marketingUrl, null);
            LOGGER.debug("fetchEvernoteSkuMapping - url = " + evernoteSKUMappingURL, null);
        }

        if (evernoteSKUMappingURL != null) {
            try {
                Request.Builder builder = JsonRequestHelper.buildAcceptLanguageRequest(evernoteSKUMappingURL);
                JSONObject result = JsonRequestHelper.requestForJSON(builder.build());
                for(String sku : InternalSKUs.ALL_SKUS) {
                    // The file is keyed by internal SKU with provider SKUs as values; for example,
                    // {"premium_1mon": "x"} is stored as "x" → "premium_1mon".
                    if (result.has(sku)) {
                        mProviderSkuToInternalSkuMap.put(result.getString(sku), sku);
                    } else {
                        LOGGER.warn("Unknown internal SKU encountered", null);
                    }
                }
                // Advanced only after the whole file has been read without an exception.
                sSkuMappingExpiration = System.currentTimeMillis() + BillingUtil.SKU_MAPPING_EXPIRATION;
            } catch (Exception e) {
                LOGGER.error("Failed to fetch SKU mapping from " + evernoteSKUMappingURL, e);
            }
        }

        if (Global2.features().isEnabled(FeatureAvailabilityChecker.FeatureType.PRICING_DEBUG_LOGGING, mAccount)) {
            LOGGER.debug("mProviderSkuToInternalSkuMap:" + mProviderSkuToInternalSkuMap, null);
        }

        return mProviderSkuToInternalSkuMap;

    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        SingleOnSubscribe<Map<String, Price>> source = new SingleOnSubscribe<Map<String, Price>>() {
            @Override
            public void subscribe(final SingleEmitter<Map<String, Price>> singleEmitter) throws Exception {
                Context context = Evernote.getAppContext();
                BillingUtil.invokeService(context, true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(IInAppBillingService inAppBillingService) {
                        if (!singleEmitter.isDisposed()) {
                            singleEmitter.onSuccess(fetchGooglePlaySkuPrices(inAppBillingService));
                        }
                        return false;
                    }
                });
            }
        };

        return io.reactivex.plugins.RxJavaPlugins.onAssembly(new io.reactivex.internal.operators.single.SingleCreate<>(source)).onErrorReturn(new Function<Throwable, Map<String, Price>>() {
            @Override
            public Map<String, Price> apply(Throwable throwable) throws Exception {
                LOGGER.error("Failed to fetchGooglePlaySkuPrices", throwable);
                return Collections.emptyMap();
            }
        });
    }

    @Override
    public synchronized Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService inAppBillingService) {
        if (Global2.features().isInternalBuild() && PreferenceRegistry.TestPrefs.forceGooglePlayToFailFetchingPrices.get()) {
            mInternalSkuToPriceMap = new HashMap<>();
        } else {
            if (isSkuPricesInitialized()) {
                return mInternalSkuToPriceMap;
            }

            fetchEvernoteSkuMapping();
            populateSkuPriceMap(inAppBillingService);
        }

        return mInternalSkuToPriceMap;
    }

    @Override
    public synchronized void setSkuToPriceMap(final Map<String, Price> internalSkuToPriceMap) {
        // Stores the caller's map object itself; later changes by the caller show through, and
        // null resets prices to unpopulated.
        mInternalSkuToPriceMap = internalSkuToPriceMap;
    }

    @Override
    public synchronized Map<String, Price> getInternalSkuToWebPriceMap() {
        return mInternalSkuToWebPriceMap;
    }

    @Nullable
    @Override
    public String getSkuPrice(@Nullable String sku) {

        if (mInternalSkuToPriceMap == null) {
            LOGGER.warn("getSkuPrice - mInternalSkuToPriceMap is null; returning null", null);
            return null;
        }

        if(TextUtils.isEmpty(sku)) {
            LOGGER.warn("getSkuPrice - sku is empty; returning null", null);
            return null;
        }

        Price price = mInternalSkuToPriceMap.get(sku);
        if (price == null) {
            LOGGER.warn("getSkuPrice - fetched price for sku " + sku + " is null; returning null", null);
            return null;
        } else {
            return price.getPriceString();
        }
    }

    @Override
    public boolean manageLostGooglePlayTransaction(final Context context,
                                                   final IInAppBillingService sService, final BillingPreference pref, final PurchaseCompletedCallback callback) {
        try {
            if (sService == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction billing service is null", null);
                return false;
            }

            // fetch last purchase request sku
            String lastSkuPurchseRequested = pref.getLastPurchaseRequestSku();
            if (lastSkuPurchseRequested == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction LastPurchaseRequestSku is null", null);
                return false;
            }

            if (mAccount.info().matchesUserServiceLevel(lastSkuPurchseRequested)) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction account already upgraded, serviceLevel: "
                        + mAccount.info().getServiceLevel() + " sku:" + lastSkuPurchseRequested, null);
                return false;
            }
            LOGGER.debug("Billing: manageLostGooglePlayTransaction first trying subs purchases sku = " + lastSkuPurchseRequested, null);

            // Consumable SKUs are bought as "inapp" items, so they are looked up in that list
            // rather than among subscriptions.
            final String purchaseType = pref.isLastPurchaseRequestSkuConsumable() ? "inapp" : "subs";

            Bundle purchases = sService.getPurchases(BillingUtil.getPlayStoreApiVersion(), context.getPackageName(), purchaseType, null);

            if (purchases.getInt("RESPONSE_CODE") == Consts.ResponseCode.RESULT_OK.ordinal()) {
                ArrayList<String> ownedSkus = purchases
                        .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> ownedData = purchases
                        .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> ownedSignatures = purchases
                        .getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                String signedData = null;
                String signature = null;
                // The three lists are parallel: the same index refers to one purchase's SKU, data
                // and signature. Only the first matching SKU is used.
                for (int i = 0; i < ownedData.size(); i++) {
                    String sku = ownedSkus.get(i);
                    // match sku here, we could get list of all skus.
                    if (lastSkuPurchseRequested.equals(sku)) {
                        signedData = ownedData.get(i);
                        signature = ownedSignatures.get(i);
                        LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku found in purchases(subs) " + sku, null);
                        break;
                    }
                }

                // If we have also signed data that means we have a pending purchase from play
                if (signedData == null || signature == null) {
                    LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku = "
                            + lastSkuPurchseRequested + " not found in google play, clearing it", null);
                    // The store has no record of the purchase, so the pending store-response state
                    // is cleared through the error-response path.
                    pref.onGooglePurchaseErrorResponse();
                } else {
                    processGooglePurchaseData(context, signedData, signature, lastSkuPurchseRequested, callback);
                    return true;
                }
            }

        } catch (Exception e) {
            LOGGER.error("Billing: manageLostGooglePlayTransaction", e);
        }
        return false;
    }

    /**
     * Compared case-insensitively with the account's billing operator in
     * isUserBilledViaGooglePlay.
     */
    private static final String ANDROID = "ANDROID";

    @Override
    public void processGooglePurchaseData(final Context context, final String signedData, final String signature, final String sku, final PurchaseCompletedCallback callback) {
        if (signedData == null) {
            LOGGER.error("Billing data is null", null);
            return;
        }
        // A test preference that halts right after the store purchase, leaving the purchase
        // unconfirmed so recovery can be exercised.
        if (PreferenceRegistry.TestPrefs.stopAfterGooglePurchase.get()) {
            LOGGER.info("Billing:processGooglePurchaseData stopping after successful google purchase, kill the app or make wifi offine,or just wait", null);
            return;
        }

        LOGGER.debug("Billing signedData: " + signedData, null);
        try {
            if (Global2.features().isTestOptionsEnabled()) {
                PreferenceRegistry.TestStringPref simulateErrorCount = PreferenceRegistry.TestPrefs.pricingEnServerError;
                // Simulates server failures for test runs. Example: "2" is stored back as "1" and
                // throws, then "1" becomes "0" and throws, and "0" proceeds. A non-numeric value
                // throws NumberFormatException, which the generic handler catches and answers by
                // setting the alarm.
                int errorCount = Integer.parseInt(simulateErrorCount.get());
                if (errorCount > 0) {
                    simulateErrorCount.set(String.valueOf(errorCount - 1));
                    LOGGER.warn("Simulate EN server error while processing google purchase, " + (errorCount - 1) + " failures left", null);
                    throw new Exception("test failure");
                }
            }
            JSONObject jsonResult = Global2.purchaseClient().invokeCompletePurchase(context, mAccount.info(), signedData, signature, sku);
            final String purchaseState = jsonResult.optString("purchaseState");
            // optString returns "" for a missing key, so a missing or unknown code matches no case
            // and only the callback step below runs.
            final String responseCode = jsonResult.optString("responseCode");

            if (responseCode != null) {
                LOGGER.info("Billing processGooglePurchaseData() responseCode = " + responseCode, null);
                final BillingPreference billingPref = getBillingPref();
                switch (responseCode) {
                    case "SUCCESS":
                    case "ALREADY_PREMIUM":
                        LOGGER.info("Billing processGooglePurchaseData() purchase complete sku = " + sku, null);
                        billingPref.onGooglePurchaseSuccessAtEvernote();
                        if (billingPref.getLastPurchaseTokenToConsume() != null) {
                            LOGGER.debug("Purchase is consumable, calling consumePurchase", null);
                            // Consumable purchases also need store consumption before they can be
                            // bought again.
                            consumePurchase(context, billingPref.getLastPurchaseTokenToConsume());
                        }
                        // Recorded for alreadyPurchasedToday; the sync then picks up the new
                        // service level from the server.
                        mAccount.info().setLastPurchaseCompleted(System.currentTimeMillis());
                        SyncService.scheduleSync(mAccount);
                        new SyncService.SyncOptions(true, SyncService.SyncTrigger.BY_APP_IMP);

                        // Tracking runs in its own try so a tracking failure cannot undo or abort
                        // the completed purchase handling.
                        try {
                            updateCommerceTracker(billingPref.getTransactionId(), billingPref.getSkuPurchased(), billingPref.getSkuPurchasePrice(), "google", "go_premium");
                        } catch(Throwable t) {
                            LOGGER.error("ignore", t);
                        }

                        break;
                    case "PREMIUM_PENDING":
                    case "SUBSCRIPTION_PENDING":
                        LOGGER.info("Billing processGooglePurchaseData() pending , setting alarm", null);
                        // The server has not finished yet, so the pending flag is set and the
                        // alarm re-checks later.
                        billingPref.setBillingPendingStatus();
                        mBillingHelper.setAlarm(context);
                        break;
                    case "INVALID_RECEIPT":
                        // Thrown so the dedicated catch below notifies the callback and sets the
                        // alarm.
                        throw new ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode.INVALID_RECEIPT);
                }
                // The callback fires only for a non-empty purchaseState and resets the resend
                // failure count. valueOf throws IllegalArgumentException for an unknown state,
                // which lands in the generic handler and sets the alarm.
                if (purchaseState != null && !TextUtils.isEmpty(purchaseState)) {
                    if (callback != null) {
                        billingPref.setGoogleResendFailureCount(0);
                        callback.onPurchaseCompleted(context, mAccount.info(), Consts.PurchaseState.valueOf(purchaseState), sku, 0, null, responseCode);
                    }
                }
            }
        } catch (ENPurchaseServiceException e) {
            // Server-reported errors are tracked, passed to the callback, and retried via the
            // alarm.
            Tracker2.trackEvent("internal_android_exception",
                    "BillingActivity",
                    "Evernote server returned error response code:" + e.getErrorCode(), 0);
            LOGGER.error("Billing processGooglePurchaseData()  purchase error:" + e, e);
            if (callback != null) {
                callback.onENPurchaseServiceException(mAccount.info(), e);
            }
            mBillingHelper.setAlarm(context);
        } catch (Exception e) {
            // Any other failure, network errors included, is tracked and retried via the alarm;
            // the callback is not told.
            Tracker2.trackEvent("internal_android_exception",
                    "BillingActivity",
                    "Exception occurred while communication with evernote server,setting alarm:" + e.toString(), 0);
            mBillingHelper.setAlarm(context);
            LOGGER.error("processGooglePurchaseData()  exception:" + e, e);
        }
    }

    @Override
    public void updateCommerceTracker(String transactionId, String sku, String serviceName, String category) {
        updateCommerceTracker(transactionId, sku, null, serviceName, category);
    }

    @Override
    public void updateCommerceTracker(String customTransactionId, String sku, @Nullable String priceStr, String serviceName, String category) {
        try {
            String transactionId = customTransactionId == null ? UUID.randomUUID().toString() : customTransactionId;
            // Expects a provider SKU; an internal SKU finds no mapping here, so the price lookup
            // then returns null.
            String internalSku = getInternalSku(sku);

            String price = priceStr == null ? getSkuPrice(internalSku) : priceStr;
            double priceValue = 0;
            if (price != null) {
                StringBuilder localBuilder = new StringBuilder();
                int length = price.length();
                for (int i = 0; i < length; i++) {
                    char ch = price.charAt(i);
                    if (((ch >= '0') && (ch <= '9')) || (ch == '.')) {
                        localBuilder.append(ch);
                    }
                }
                try {
                    priceValue = Double.parseDouble(localBuilder.toString());
                } catch (Exception paramTransaction) {
                    priceValue = 0;
                }
                if (priceValue == 0) {
                    if ("premium_1mon".equals(internalSku)) {
                        priceValue = 5;
                    } else if ("premium_1year".equals(internalSku)) {
                        priceValue = 45;
                    }
                }
            }

            if (priceValue != 0) {
                // Reported as one transaction with one item, both with currency code "USD" and
                // quantity 1.
                Tracker2.trackTransaction(transactionId, serviceName, priceValue, 0, 0, "USD");
                Tracker2.trackItem(transactionId, "premium", sku, category, priceValue, 1, "USD");
            }
        } catch (final Throwable t) {
            LOGGER.error("ignore", t);
        }
    }

    @Override
    public void resendGooglePurchaseData(final Context context, final PurchaseCompletedCallback callback) {
        /* Send purchase data to service in a thread */
        LOGGER.info("resendGooglePurchaseData() Resending purchase data to Evernote service.", null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BillingPreference billingPref = getBillingPref();
                    String signedData = billingPref.getSignedData();
                    String signature = billingPref.getSignature();
                    String skuPurchased = billingPref.getSkuPurchased();
                    processGooglePurchaseData(context, signedData, signature, skuPurchased, callback);
                } catch (Throwable t) {
                    LOGGER.error("exception in resendGooglePurchaseData", t);
                    ErrorReporter.report(t);
                }
            }
        }).start();
    }

    private boolean isSkuMappingExpired() {
        // The <= comparison makes a zero or current timestamp count as expired.
        return sSkuMappingExpiration <= System.currentTimeMillis();
    }

    /**
     * Same rule as the mapping: an expiration at or before now means stale.
     */
    private boolean isWebSkuPriceExpired() {
        return mInternalSkuToWebPriceExpiration <= System.currentTimeMillis();
    }

    @Override
    public void printSkuMaps(String msg) {

        LOGGER.debug(msg + " - mInternalSkuToPriceMap (internalSku -> provider price) = " + MapFormatter.format(mInternalSkuToPriceMap), null);
        LOGGER.debug(msg + " - mProviderSkuToInternalSkuMap (providerSku -> internalSku) = " + MapFormatter.format(mProviderSkuToInternalSkuMap), null);
        LOGGER.debug(msg + " - mInternalSkuToWebPriceMap (internalSku -> web price) = " + MapFormatter.format(mInternalSkuToWebPriceMap), null);
    }
}
