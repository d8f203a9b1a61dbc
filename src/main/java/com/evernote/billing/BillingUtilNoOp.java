/*
 * Supplies a do-nothing BillingUtil: every override returns an empty map, an empty Single, false,
 * null, an empty string, a no-op helper or preference object, or does nothing at all. Only the
 * three tier-confirmation intent builders have real behaviour, and each delegates to
 * TierSuccessConfirmationActivity with the default account and ServiceLevel.PLUS, whatever level
 * is requested. Callers can use it wherever billing is unavailable without null-checking the
 * BillingUtil itself. They must still handle the null returns of getBillingProvider,
 * getBillingProviderType and getSkuPrice.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.account.ServiceLevel;

import com.evernote.billing.prices.Price;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.AppServices;

import app.billing2.CommerceService;
import app.billing2.BillingProvider;
import app.billing2.BillingProviderException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.android.vending.billing.IInAppBillingService;

import io.reactivex.Single;

/**
 * This class is the classic 'null object' for the {@link com.evernote.billing.BillingUtil} class.
 */
public class BillingUtilNoOp extends BillingUtil {

    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        // Each call returns a new mutable map, so entries a caller adds never show up in later
        // calls.
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService service) {
        return new HashMap<>();
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        // Emits an empty map at once, so subscribers see success rather than an error; unlike the
        // HashMap returns, Collections.emptyMap cannot be modified.
        return Single.just(Collections.emptyMap());
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String sku, String type) {
        // The sku argument is dropped and null is passed in its place, while type is forwarded as
        // the last argument; the level is always PLUS.
        return TierSuccessConfirmationActivity.createIntent(context, AppServices.defaultAccount(), ServiceLevel.PLUS, null, type);
    }

    @Override
    public BillingHelper getBillingHelper() {
        return BillingHelper.NO_OP;
    }

    @Override
    public BillingPreference getBillingPref() {
        // A new BillingPreferenceNoOp is created on every call rather than kept in a field.
        return new BillingPreferenceNoOp();
    }

    @Override
    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        return new HashMap<>();
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String sku, String source) {
        // Both sku and source are forwarded unchanged, but the level is fixed at PLUS.
        return TierSuccessConfirmationActivity.createIntent(context, AppServices.defaultAccount(), ServiceLevel.PLUS, sku, source);
    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.just(Collections.emptyMap());
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String sku, String source) {
        // The serviceLevel parameter is ignored, so the intent carries ServiceLevel.PLUS even when
        // another level is requested.
        return TierSuccessConfirmationActivity.createIntent(context, AppServices.defaultAccount(), ServiceLevel.PLUS, sku, source);
    }

    @Override
    public boolean alreadyPurchasedToday(Context context) {
        // Returning false means callers never treat a purchase as already made today.
        return false;
    }

    @Override
    public void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback purchaseCompletedCallback) {

    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {

    }

    @Override
    public void fallBacktoWebBilling() {

    }

    @Override
    public void fetchSkuPrices(@Nullable CommerceService commerceService) {

    }

    @Override
    public BillingProvider getBillingProvider() throws BillingProviderException {
        // Returns null instead of throwing, even though the signature declares
        // BillingProviderException, so callers must null-check the result.
        return null;
    }

    @Override
    public String getBillingProviderSku(String sku) {
        // Returns an empty string rather than null, so string operations on the result do not
        // throw.
        return "";
    }

    @Nullable
    @Override
    public CommerceService getBillingProviderType(Context context, CommerceService... commerceServices) {
        return null;
    }

    @Override
    public String getInternalSku(String sku) {
        // Same empty-string convention as getBillingProviderSku.
        return "";
    }

    @Override
    @Nullable
    public String getSkuPrice(@Nullable String s) {
        return null;
    }

    @Override
    public boolean isBillingProviderInitialized() {
        return false;
    }

    @Override
    public boolean isBillingSupported(Context context) {
        // Reports billing as unsupported for any context.
        return false;
    }

    @Override
    public boolean isGoogle(Context context) {
        return false;
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        return false;
    }

    @Override
    public boolean isSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean isTransactionInProgress(Context context) {
        return false;
    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean checkPendingTxnId) {
        return false;
    }

    @Override
    public boolean isUserRecurringSubscription(Context context) {
        return false;
    }

    @Override
    public boolean isWebSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean manageLostGooglePlayTransaction(Context context, IInAppBillingService service, BillingPreference billingPreference, PurchaseCompletedCallback purchaseCompletedCallback) {
        return false;
    }

    @Override
    public void printSkuMaps(String tag) {

    }

    @Override
    public void processGooglePurchaseData(Context context, String purchaseData, String purchaseDataSignature, String sku, PurchaseCompletedCallback purchaseCompletedCallback) {

    }

    @Override
    public void resendGooglePurchaseData(Context context, PurchaseCompletedCallback purchaseCompletedCallback) {

    }

    @Override
    public void setSkuToPriceMap(Map<String, Price> skuToPrice) {

    }

    @Override
    public void updateCommerceTracker(String s, String s1, String s2, String s3) {

    }

    @Override
    public void updateCommerceTracker(String s, String s1, String s2, String s3, String s4) {

    }

    @Override
    public void updatePremiumSkuFromOverride() {

    }
}
