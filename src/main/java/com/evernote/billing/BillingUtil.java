/*
 * Static helpers and shared state for in-app billing, plus an abstract per-account API whose
 * instances come from create: BillingUtilImpl for logged-in accounts, and a shared BillingUtilNoOp
 * for everyone else. At startup, initializeGoogleIAPBilling binds to the Google Play billing
 * service. The connection built by buildGoogleIAPConnectionForAppInit then sets sService,
 * sGooglePlayApiVersion, sIapBillingType and sTestSku on a worker thread and asks each account to
 * recover incomplete purchases. Other code reuses the same static binding through invokeService
 * and getProviderSkuToPriceMap, so the service reference and connection are process-wide and
 * shared by all accounts. Small string helpers convert between internal SKUs, web item codes,
 * analytics names and fields pulled out of signed purchase data.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.ServiceLevel;
import app.props.BuildProperties;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.common.util.AppStoreUtils;
import com.evernote.constants.ServiceUrls;
import com.evernote.task.ui.activity.TaskHomeActivity;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticsReporter;
import com.evernote.util.Global2;
import com.evernote.util.StringUtils;
import com.obnevio.oldEverTask.R;

import app.billing2.BillingProvider;
import app.billing2.BillingProviderException;
import app.billing2.CommerceService;

import com.android.vending.billing.IInAppBillingService;

import logging.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import io.reactivex.Single;

/**
 * This class defines an interface to the billing subsystem.
 * <p/>
 * It is used for both Google (Google Play) and web billing (CommerceService).
 */
public abstract class BillingUtil {

    protected static final Logger2 LOGGER = Logger2.forClass(BillingUtil.class);
    public static final String SKU_OVERRIDE_UNSET = "0";

    public static final String BILLING_PROVIDER_INITIALIZED = "BILLING_PROVIDER_INITIALIZED";

    public static final String BILLING_TAG = "ENAndroidBilling:";

    /**
     * Billing period selectors; the two constants differ only in their int values.
     */
    public static final int MONTHLY = 0;
    public static final int YEARLY = 1;

    public static final String PRODUCT_ID = "productId";
    public static final String BILLING_FRAGMENT_TAG = "BILLING_FRAGMENT_TAG";

    public static final String EXTRA_ONE_MONTH = "EXTRA_ONE_MONTH ";
    public static final String EXTRA_ONE_YEAR = "EXTRA_ONE_YEAR";

    // Date period information
    public static final long ONE_DAY = 24 * 60 * 60 * 1000;

    // Expire tier pricing data in 1 day
    public static final long SKU_MAPPING_EXPIRATION = TimeUnit.DAYS.toMillis(1);
    /**
     * Both expirations equal ONE_DAY, 86,400,000 milliseconds, computed through TimeUnit instead
     * of by hand.
     */
    public static final long WEB_SKU_PRICE_EXPIRATION = TimeUnit.DAYS.toMillis(1);

    // Google Play billing support (compatible with version 3 only)
    protected static volatile int sGooglePlayApiVersion;

    // Test sku read from the testsku file, if present
    protected static volatile String sTestSku;

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int GOOGLE_IAB_V3_RESPONSE_CODE = 1002;

    public static final String IAP3_BIND_STR = "com.android.vending.billing.InAppBillingService." +
            "BIND";
    public static final String IAP3_SERVICE_PACKAGE_NAME = "com.android.vending";
    /**
     * Indexed directly by the numeric response code in getIAB3ErrorCode, so each entry's position
     * must match its code; the placeholder at index 2 keeps codes 3 to 8 aligned.
     */
    public static final String[] sIAB3ErrorCodes = new String[]{
            "BILLING_RESPONSE_RESULT_OK", // 0
            "BILLING_RESPONSE_RESULT_USER_CANCELED", // 1
            "PLACE_HOLDER", // 2
            "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", // 3
            "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE", // 4
            "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR", // 5
            "BILLING_RESPONSE_RESULT_ERROR", // 6
            "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED", // 7
            "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED" // 8
    };

    /**
     * Starts as not available and becomes BILLING_RECURRING_SUBSCRIPTION only after the init
     * connection confirms that subscriptions are supported; any failure during setup resets it.
     */
    protected static volatile IAP_Billing sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;

    /**
     * Process-wide binding shared by every account: sServiceConn is set by whichever connection
     * last received onServiceConnected, and sService is cleared again when the service disconnects
     * or fails its support check.
     */
    protected static ServiceConnection sServiceConn;
    protected static IInAppBillingService sService;
    /**
     * A single shared instance is handed to every null or logged-out account, so it must hold no
     * per-account state.
     */
    private static final BillingUtil NO_OP = new BillingUtilNoOp();

    /**
     * A null account and a logged-out account both get the shared no-op instance; each call with a
     * logged-in account builds a new BillingUtilImpl.
     */
    public static BillingUtil create(Account account) {
        if (account == null || !account.isLoggedIn()) {
            return NO_OP;
        }
        return new BillingUtilImpl(account);
    }

    public static BillingFragmentInterface getBillingFragment(
            BetterFragmentActivity activity,
            @Nullable Bundle savedInstance,
            Account account,
            String action) {
        // Only a null account is rejected here; the account is not checked for being logged in.
        if (account == null) {
            BillingUtilImpl.LOGGER.error("not logged in", null);
            return null;
        }
        BillingFragmentInterface fragment = null;
        // A fresh start creates the fragment and attaches it under BILLING_FRAGMENT_TAG, while a
        // restored state tries to reuse the fragment the FragmentManager recreated under that tag.
        if (savedInstance == null) {
            fragment = BillingFragment
                    .newInstance(account.getBillingUtil().getBillingProviderType(activity), account, action);
            // newInstance returns the interface type, so only an actual BillingFragment can be
            // added to the fragment manager; any other implementation is returned without being
            // attached.
            if (fragment instanceof BillingFragment) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add((BillingFragment) fragment, BILLING_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
                // Running pending transactions right away attaches the fragment before this method
                // returns, so callers can use it immediately rather than after the next main-loop
                // pass.
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            Fragment mBillingFragment = activity.getSupportFragmentManager()
                    .findFragmentByTag(BILLING_FRAGMENT_TAG);
            if (mBillingFragment instanceof BillingFragment) {
                fragment = (BillingFragment) mBillingFragment;
            } else {
                // When restore finds nothing under the tag, a new fragment is created but not
                // added to the activity.
                fragment = BillingFragment
                        .newInstance(account.getBillingUtil().getBillingProviderType(activity), account,
                                action);
            }
        }
        return fragment;
    }

    public static BillingFragmentInterface getBillingFragment(
            FragmentActivity activity,
            Account account,
            String action) {
        if (account == null) {
            BillingUtilImpl.LOGGER.error("not logged in", null);
            return null;
        }
        BillingFragmentInterface fragment = null;
        // This overload ignores saved state and only creates and attaches a fragment when nothing
        // is registered under BILLING_FRAGMENT_TAG yet.
        Fragment mBillingFragment = activity.getSupportFragmentManager()
                .findFragmentByTag(BILLING_FRAGMENT_TAG);
        if (mBillingFragment == null) {
            fragment = BillingFragment
                    .newInstance(account.getBillingUtil().getBillingProviderType(activity), account, action);
            if (fragment instanceof Fragment) {
                activity.getSupportFragmentManager().beginTransaction()
                        .add((BillingFragment) fragment, BILLING_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
                activity.getSupportFragmentManager().executePendingTransactions();
            }
        }
        return fragment;
    }

    /**
     * Null never matches; otherwise membership is checked against the internal premium SKU set
     * through CollectionUtil.
     */
    public static boolean isPremiumSku(String sku) {
        return sku != null && CollectionUtil.containsObject(sku, InternalSKUs.PREMIUM_SKUS);
    }

    public static boolean isPlusSku(String sku) {
        return sku != null && CollectionUtil.containsObject(sku, InternalSKUs.PLUS_SKUS);
    }

    // Amazon store detection is disabled; this always returns false
    public static boolean isAmazon() {
        for (String storePackage : new ArrayList<>(Arrays.asList(new String[]{"com.amazon.venezia", "com.amazon.mShop.android"}))) {
        }
        // The referral code is read only for the debug log and has no effect on the return value.
        String regCode = BuildProperties.getInstance(Evernote.getAppContext()).getReferralCode();
        boolean regCodeMatches = "amazon".equals(regCode);
        BillingUtilImpl.LOGGER.debug("isAmazon - amazonAppStoreInstalled = false; regCodeMatches = " + regCodeMatches
                + "; regCode = " + regCode, null);
        return false;
    }

    public static void startActivityOnBusinessSetupSuccess(Activity hostActivity) {
        IntentBuilder builder = new IntentBuilder(TaskHomeActivity.class);
        // CLEAR_TOP makes Android finish any activities above an existing TaskHomeActivity in the
        // task rather than stacking another copy on top.
        builder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        builder.start(hostActivity);
    }

    /**
     * Null passes through unchanged; otherwise hyphens become underscores, the inverse of
     * getWebBillingItemCode, so premium-1year maps back to premium_1year.
     */
    public static String getInternalSkuFromWebBillingItemCode(String webBillingItemCode) {
        if (webBillingItemCode == null) {
            return webBillingItemCode;
        }
        return StringUtils.replaceAll(webBillingItemCode, "-", "_");
    }

    private static String getWebBillingItemCode(Bundle extras) {
        if (extras != null) {
            // The yearly flag wins: if both extras are true, oneMonth is forced false and the
            // yearly code is returned. If neither is set, or extras is null, the result is null.
            boolean oneYear = extras.getBoolean(EXTRA_ONE_YEAR);
            boolean oneMonth = !oneYear && extras.getBoolean(EXTRA_ONE_MONTH);
            if (oneYear) {
                return getWebBillingItemCode("premium_1year");
            } else if (oneMonth) {
                return getWebBillingItemCode("premium_1mon");
            }
        }
        return null;
    }

    /**
     * Null passes through; otherwise underscores become hyphens, so premium_1mon becomes
     * premium-1mon.
     */
    public static String getWebBillingItemCode(String internalSku) {
        if (internalSku == null) {
            return internalSku;
        }
        return StringUtils.replaceAll(internalSku, "_", "-");
    }

    public static Intent newIABServiceIntent() {
        Intent intentService = new Intent(IAP3_BIND_STR);
        // Setting the package makes the intent explicit, which Android requires for bindService,
        // and limits the binding to the Play Store package.
        intentService.setPackage(IAP3_SERVICE_PACKAGE_NAME);
        return intentService;
    }

    public enum IAP_Billing {
        BILLING_NOT_AVAILABLE,
        BILLING_RECURRING_SUBSCRIPTION
    }

    /**
     * These are the four reserved static product ids that Google Play billing accepts for test
     * purchases without a real charge.
     */
    public static boolean isGooglePlayTestingSku(String sku) {
        return "android.test.purchased".equals(sku) ||
                "android.test.canceled".equals(sku) ||
                "android.test.refunded".equals(sku) ||
                "android.test.item_unavailable".equals(sku);
    }

    /**
     * Only the four internal SKUs listed here are recognised; anything else, including null, logs
     * a warning and yields an empty string.
     */
    public static String getAnalyticsEventForInternalSku(String internalSku) {
        if (TextUtils.equals(internalSku, "premium_1mon")) {
            return " upgraded_premium_mo";
        } else if (TextUtils.equals(internalSku, "premium_1year")) {
            return " upgraded_premium_yr";
        } else if (TextUtils.equals(internalSku, "plus_1mon")) {
            return "upgraded_plus_mo";
        } else if (TextUtils.equals(internalSku, "plus_1year")) {
            return "upgraded_plus_yr";
        }

        BillingUtilImpl.LOGGER.warn("getAnalyticsEventForInternalSku - no matches on internalSku; returning empty string", null);
        return "";
    }

    static void unbindFromGoogleBillingService(Context context) {
        // Unbinding a connection the system no longer knows throws; the exception is logged and
        // swallowed, and sServiceConn then stays set.
        try {
            if (sServiceConn != null) {
                context.unbindService(sServiceConn);
                sServiceConn = null;
            } else {
                BillingUtilImpl.LOGGER.warn("Tried to unbind but service connection is null", null);
            }
        } catch (Exception e) {
            BillingUtilImpl.LOGGER.error("Billing:", e);
        }
    }

    /**
     * Fake json to let developers override what Google Play should return as a sku.
     *
     * @return json string containing original Premium and Plus skus overridden for testing purposes
     */
    public static String getPremiumTestSkuJson(String testSkuString) {
        // Each of the four internal SKUs maps to a provider SKU with the given suffix appended;
        // for a suffix "_t", premium_1mon maps to premium_1mon_android_1605_t.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"plus_1mon\":\"plus_1mon_android_1605" + testSkuString + "\",");
        sb.append("\"plus_1year\":\"plus_1year_android_1605" + testSkuString + "\",");
        sb.append("\"premium_1mon\":\"premium_1mon_android_1605" + testSkuString + "\",");
        sb.append("\"premium_1year\":\"premium_1year_android_1605" + testSkuString + "\"");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Test TSP sku for overriding what BTS should return as a sku.
     *
     * @return the TSP sku with the given suffix appended
     */
    public static String getTSPTestSkuJson(String testSkuString) {
        return "biz_tsp_one_3mon_2015_android" + testSkuString;
    }

    /**
     * Returns the test sku read from the testsku file.
     */
    public static String getTestSkuFromFile() {
        // Stays null until the init connection finds a non-empty testsku file, and it is shared by
        // all accounts.
        return sTestSku;
    }

    /**
     * Return android.test.purchased if accounts are using pref for google play testing.
     *
     * @return String|null
     */
    public static String getTestSkuFromPrefs() {
        // Returns Google Play's reserved always-succeeds test SKU only while the test preference
        // is on, and null otherwise.
        if (PreferenceRegistry.TestPrefs.useTestSkuForGooglePlay.value()) {
            return "android.test.purchased";
        }

        return null;
    }

    /**
     * Runs client against the shared billing service, first binding it if sService is null. The
     * true result only means the call was dispatched: when a bind is needed, the client runs later
     * in onServiceConnected. A false result from bindService throws an exception instead.
     */
    public static boolean invokeService(Context context, boolean inBackgroundThread, boolean unbindOnDone, BillingServiceClient client)
            throws Exception {
        if (sService == null) {
            if (!Global2.serviceBinder().bindService(context, BillingUtil.newIABServiceIntent(),
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            // Recording the connection lets unbindFromGoogleBillingService and the
                            // unbind below release this binding later.
                            sServiceConn = this;
                            // The client moves to a new thread only when the caller asked for
                            // background work and NetworkUtils.isMainThread() reports true;
                            // otherwise it runs on the current thread.
                            boolean inbackground = inBackgroundThread && NetworkUtils.isMainThread();
                            try {
                                sService = Global2.googleInAppBillingService(service);
                                if (inbackground) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            client.invoke(sService);
                                        }
                                    }).start();
                                } else {
                                    client.invoke(sService);
                                }
                            } finally {
                                // The unbind in finally runs even if client.invoke throws, but it
                                // is skipped for the threaded case, where the client may still be
                                // using the service.
                                if (unbindOnDone && !inbackground) {
                                    try {
                                        context.unbindService(sServiceConn);
                                    } catch (Exception e) {
                                        // no-op
                                    }
                                }
                            }
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // Clearing the reference makes the next invokeService call bind again
                            // instead of using a dead binder.
                            sService = null;
                        }
                    }, Context.BIND_AUTO_CREATE)) {
                throw new Exception("GOOGLE_BILLING_SERVICE_CANNOT_BIND");
            }
        } else {
            // The service is already bound, so the same thread choice applies without any bind or
            // unbind step.
            boolean inbackground = inBackgroundThread && NetworkUtils.isMainThread();
            if (inbackground) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        client.invoke(sService);
                    }
                }).start();
            } else {
                client.invoke(sService);
            }
        }
        return true;
    }

    // Returns the quoted value that follows the key in a json string
    public static String getValueForKey(String jsonString, String key) {
        // Expects compact JSON with no whitespace around the colon. For {"productId":"sku1"}, the
        // key starts at index 2, valueStart = 2 + 9 + 3 = 14 skips the closing quote, colon and
        // opening quote, the next quote is at 18, and "sku1" is returned. A missing key, missing
        // closing quote or null input gives null.
        if (jsonString != null) {
            int keyIndex = jsonString.indexOf(key);
            if (keyIndex >= 0) {
                // indexOf matches the first occurrence of the key text anywhere, including inside
                // another key or value, so the key must first appear as the wanted key.
                int valueStart = keyIndex + key.length() + 3;
                int valueEnd = jsonString.indexOf("\"", valueStart);
                if (valueEnd > 0) {
                    return jsonString.substring(valueStart, valueEnd);
                }
            }
        }
        return null;
    }

    public static String getProviderSkuFromSignedData(String currentSkuSignedData) {
        // Reads the provider SKU from the productId field of the signed purchase JSON and returns
        // null when that field cannot be found.
        String providerSku = getValueForKey(currentSkuSignedData, PRODUCT_ID);
        BillingUtilImpl.LOGGER.debug("Got sku from signedData sku : " + providerSku, null);
        return providerSku;
    }

    public static int getPlayStoreApiVersion() {
        // Returns 0 until the init connection confirms subscription support and sets it to 3;
        // getProviderSkuToPriceMap passes this value straight to the service.
        return sGooglePlayApiVersion;
    }

    /**
     * Logs the skuToPriceMap info.
     *
     * @param skuToPriceMap the mapping
     * @param callerSignature caller details for debugging
     */
    public static void internalLogPricingInfo(final Map<String, Price> skuToPriceMap, String callerSignature) {
    // Pricing details are logged only on internal builds; a null or empty map stops after a
    // warning.
    if (Global2.features().isInternalBuild()) {
            BillingUtilImpl.LOGGER.warn("internalLogPricingInfo - called from " + callerSignature, null);

            if (skuToPriceMap == null) {
                BillingUtilImpl.LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
                return;
            }

            if (skuToPriceMap.isEmpty()) {
                BillingUtilImpl.LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting", null);
                return;
            }

            for (Price price : skuToPriceMap.values()) {
                BillingUtilImpl.LOGGER.debug("internalLogPricingInfo - sku = " + price.getProductSku() +
                        "; currencyCode = " + price.getCurrencyCode() +
                        "; price = " + price.getPriceString(), null);
            }
        } else {
            BillingUtilImpl.LOGGER.debug("Non-internal build so skipping logging", null);
        }
    }

    public static AlertDialog createBillingInProgressDialog(Context context) {
        // The dialog has no buttons and can be dismissed with back; the caller must show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setTitle(R.string.billing_incomplete_title).setMessage
                (R.string.billing_incomplete_msg)
                .setCancelable(true);
        return builder.create();
    }

    static Map<String, Price> getProviderSkuToPriceMap(Context context, IInAppBillingService service, String packageName,
                                                       Collection<String> providerSkus) throws RemoteException, JSONException {
        Bundle skuDetails = new Bundle();
        // Play billing takes the SKU list as a bundle under ITEM_ID_LIST and returns RESPONSE_CODE
        // and DETAILS_LIST in the reply bundle.
        skuDetails.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(providerSkus));

        skuDetails = service.getSkuDetails(getPlayStoreApiVersion(),
                context.getPackageName(), packageName, skuDetails);
        int responseCode = skuDetails.getInt("RESPONSE_CODE");
        HashMap<String, Price> result = new HashMap<>();

        // The response code is compared with the enum ordinal, so Consts.ResponseCode must list
        // its constants in the service's numeric order, with RESULT_OK first at 0.
        if (responseCode == Consts.ResponseCode.RESULT_OK.ordinal()) {
            List<String> priceResponseList = skuDetails.getStringArrayList("DETAILS_LIST");
            // Each detail string is parsed into a GooglePrice and keyed by its own product SKU, so
            // a repeated SKU keeps the last entry.
            for (String priceResponse : priceResponseList) {
                GooglePrice skuPrice = new GooglePrice(priceResponse);
                result.put(skuPrice.getProductSku(), skuPrice);
            }
            internalLogPricingInfo(result, "BillingUtil/getProviderSkuToPriceMap");
        } else {
            // On any non-OK code the error name is logged and the empty map is returned rather
            // than an exception.
            BillingUtilImpl.LOGGER.error("getProviderSkuToPriceMap - responseCode = " + responseCode + " " + getIAB3ErrorCode(responseCode), null);
        }
        return result;
    }

    /**
     * Per-account operations, implemented by BillingUtilImpl for logged-in accounts and by the
     * no-op instance that create returns for all others.
     */
    public abstract void fetchSkuPrices(@Nullable CommerceService commerceService);

    public abstract boolean isBillingSupported(Context context);

    public abstract boolean isBillingProviderInitialized();

    public abstract boolean isGoogle(Context context);

    public abstract Map<String, String> fetchEvernoteSkuMapping();

    public abstract String getInternalSku(String skuFromApi);

    public abstract boolean isSkuPricesInitialized();

    public abstract void setSkuToPriceMap(Map<String, Price> testSku);

    public abstract Map<String, Price> getSkuToPriceMap();

    public abstract boolean isWebSkuPricesInitialized();

    @Nullable
    public abstract String getSkuPrice(@Nullable String sku);

    public abstract Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService service);

    public abstract boolean isPremiumSkuOverridden();

    public abstract void updatePremiumSkuFromOverride();

    public abstract Map<String, Price> getInternalSkuToWebPriceMap();

    public abstract String getBillingProviderSku(String internalSku);

    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();

    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();

    public abstract void updateCommerceTracker(String purchase, String period, String sku, String type);

    public abstract void updateCommerceTracker(String purchase, String period, String sku, String type, String extra);

    public abstract void checkForIncompleteGooglePurchase(final Context context, final PurchaseCompletedCallback callback);

    public abstract void fallBacktoWebBilling();

    public abstract boolean manageLostGooglePlayTransaction(Context context, IInAppBillingService billingService, BillingPreference prefs, PurchaseCompletedCallback callback);

    public abstract boolean isTransactionInProgress(Context context);

    public abstract boolean isUserRecurringSubscription(Context context);

    public abstract boolean alreadyPurchasedToday(Context context);

    public abstract boolean isUserBilledViaGooglePlay(Context context, boolean purchasedToday);

    public abstract BillingPreference getBillingPref();

    public abstract void processGooglePurchaseData(Context context, String signedData, String signature, String responseData, PurchaseCompletedCallback callback);

    public abstract BillingHelper getBillingHelper();

    public abstract void resendGooglePurchaseData(Context context, PurchaseCompletedCallback callback);

    public abstract BillingProvider getBillingProvider() throws BillingProviderException;

    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String sku, String itemCode);

    public abstract Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String fromWhere);

    public abstract Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String fromWhere);

    public abstract void clearInternalSkuToWebPriceExpiration();

    @Nullable
    public abstract CommerceService getBillingProviderType(Context context, CommerceService... serviceOverride);

    public abstract void printSkuMaps(final String prefix);

    public static void onBootstrap() {
        // Marks every account's cached web prices as expired, so each account's next price lookup
        // follows the expiry path instead of trusting old data.
        DiagnosticsReporter.logIfVerbose(BillingUtilImpl.LOGGER, "onBootstrap set web price expired");
        for (Account account : Global2.accountManager().getAccounts()) {
            account.getBillingUtil().clearInternalSkuToWebPriceExpiration();
        }
    }

    public static String getIAB3ErrorCode(int responseCode) {
        // A code outside 0 to 8, negative ones included, throws inside the array access and maps
        // to an empty string; for example, 3 gives BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE and
        // 9 gives "".
        try {
            return sIAB3ErrorCodes[responseCode];
        } catch (Exception e) {
            return "";
        }
    }

    public static IAP_Billing getIAPBillingType() {
        // Until the init connection finishes its subscription check, this still reports
        // BILLING_NOT_AVAILABLE, even when a bind is already in progress.
        return sIapBillingType;
    }

    /**
     * Binds to the Google Play billing service. Once connected, the connection checks whether
     * subscriptions are supported and looks for incomplete purchases of all accounts.
     */
    public static synchronized void initializeGoogleIAPBilling(final Context context) {
        try {
            // The bind is attempted if the app holds the billing permission or the fake billing
            // test preference is on; otherwise billing is marked unavailable at once.
            int billingPermission = context.checkCallingOrSelfPermission("com.android.vending.BILLING");
            if (billingPermission == PackageManager.PERMISSION_GRANTED || PreferenceRegistry.TestPrefs.useFakeGoogleBilling.value()) {
                BillingUtilImpl.LOGGER.debug("checking if billing supported", null);
                Global2.serviceBinder().bindService(context, BillingUtil.newIABServiceIntent(),
                        buildGoogleIAPConnectionForAppInit(), Context.BIND_AUTO_CREATE);
                // The billing type is set once the service is connected
            } else {
                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                BillingUtilImpl.LOGGER.error("initializeGoogleIAPBilling: billing permission not available", null);
            }
        } catch (Throwable problem) {
            // Any throwable, including one from the binder, leaves billing marked unavailable
            // instead of crashing app startup.
            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
            BillingUtilImpl.LOGGER.error("initializeGoogleIAPBilling", problem);
        }
    }

    public static ServiceConnection buildGoogleIAPConnectionForAppInit() {
        return new ServiceConnection() {
            // Any non-OK answer from the service, or any exception such as a RemoteException or a
            // null sService, counts as unsupported.
            boolean isIABillingSupported(int storeVersion, String billingType, String packageName) {
                try {
                    int r = sService.isBillingSupported(storeVersion, packageName, billingType);
                    if (r == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        BillingUtilImpl.LOGGER.debug("Billing: bound to IAP-" + storeVersion + " supports " + billingType, null);
                        return true;
                    } else {
                        BillingUtilImpl.LOGGER.error("Billing: IAP-" + storeVersion + " does not support " + billingType, null);
                        return false;
                    }
                } catch (Exception e) {
                    BillingUtilImpl.LOGGER.error("isIABillingSupported", e);
                }
                return false;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The connection is stored first so that the failure paths on the worker thread
                // can unbind it.
                sServiceConn = this;

                // The setup runs on a background thread
                new Thread() {
                    @Override
                    public void run() {
                        Context context = Evernote.getAppContext();
                        try {
                            // Binder calls below may block, which is why the whole setup runs on a
                            // new thread rather than the main-thread callback.
                            sService = Global2.googleInAppBillingService(service);
                            BillingUtilImpl.LOGGER.debug("Billing: bound to IAP-3", null);

                            // Check that subscriptions are supported
                            final String packageName = context.getPackageName();
                            // Only API version 3 with the subs type is checked; if that fails, the
                            // binding is dropped and the type stays or becomes not available, so
                            // no later step runs.
                            if (!isIABillingSupported(3, "subs", packageName)) {
                                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                                unbindFromGoogleBillingService(context);
                                sService = null;
                                return;
                            }
                            // The API version is set before the billing type, so by the time any
                            // reader sees BILLING_RECURRING_SUBSCRIPTION, getPlayStoreApiVersion
                            // already returns 3.
                            sGooglePlayApiVersion = 3;
                            sIapBillingType = IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;

                            // Optional test sku read from the testsku file
                            InputStream is = null;
                            try {
                                String testPath = Global2.file().getBasePath() + "/testsku";
                                File testFile = new File(testPath);
                                if (testFile.exists()) {
                                    is = new FileInputStream(testPath);
                                    // The buffer is sized from available() and filled by one read
                                    // call; the text is trimmed, and a blank file leaves sTestSku
                                    // null. Any I/O error here is ignored so that it cannot abort
                                    // the setup.
                                    byte[] buf = new byte[is.available()];
                                    if (buf != null && buf.length > 0) {
                                        int len = is.read(buf);
                                        if (len > 0) {
                                            sTestSku = new String(buf, 0, len).trim();
                                            if (sTestSku.length() == 0) sTestSku = null;
                                            else {
                                                BillingUtilImpl.LOGGER.info("Billing: testsku = " + sTestSku, null);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // no Op
                            } finally {
                                if (is != null) try {
                                    is.close();
                                } catch (Exception oe) {
                                    // no Op
                                }
                            }

                            // Incomplete purchases are checked for every account only after
                            // billing support is confirmed, with the default callback because no
                            // screen is waiting for the result.
                            Collection<Account> accounts = Global2.accountManager().getAccounts();
                            for (Account account : accounts) {
                                account.getBillingUtil().checkForIncompleteGooglePurchase(context, PurchaseCompletedCallback.DEFAULT);
                            }
                        } catch (Throwable problem) {
                            // Any failure after binding resets the shared state just like an
                            // unsupported result: type not available, connection unbound, service
                            // cleared.
                            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
                            unbindFromGoogleBillingService(context);
                            sService = null;
                            BillingUtilImpl.LOGGER.error("Billing:", problem);
                        }
                    }
                }.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service reference is cleared; sIapBillingType keeps its last value.
                sService = null;
                BillingUtilImpl.LOGGER.debug("Billing: unbound from IAP-3", null);
            }
        };
    }

}
