/*
 * Supplies sku prices from a web price map and starts purchases through the upgrade intent built
 * by WebActivity. observePriceEvents starts an asynchronous fetch of the sku-to-price map, pushes
 * the result into a relay shared app-wide through RxCache, and sets mLoaded, which purchaseItem
 * checks before launching the upgrade activity. The item and offer codes set through setItemCode
 * and updateOfferCode go into that intent. onActivityResult finishes the launching activity when
 * request code 34215 comes back with any result other than canceled.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.ui.WebActivity;
import com.evernote.util.ToastUtils;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.schedulers.Schedulers;

import logging.Logger2;

import java.util.Map;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.internal.functions.Functions;

import cache.RxCache;

public class WebBilling implements BillingFragmentInterface {
    protected static final Logger2 LOGGER = new Logger2("WebBilling", null);
    private static final String WEB_BILLING_BEHAVIOR_RELAY = "WEB_BILLING_BEHAVIOR_RELAY";

    private BehaviorRelay<Map<String, Price>> mSkuMapSubject;    // relay is shared app-wide through the global object cache
    /**
     * Activity that started the last purchase; set by purchaseItem and finished by
     * onActivityResult.
     */
    private Activity mActivity;
    private String mOfferCode;
    private String mItemCode;
    private Account mAccount;
    /**
     * Becomes true only after this instance's own fetch delivers a map, even if the shared relay
     * already holds one from another instance.
     */
    protected boolean mLoaded;

    public WebBilling(String offerCode, Account account) {
        mOfferCode = offerCode;
        mAccount = account;
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        // Get singleton relay from global map if it has been set already
        if (mSkuMapSubject == null) {
            //noinspection unchecked
            mSkuMapSubject = (BehaviorRelay<Map<String, Price>>) RxCache.get(WEB_BILLING_BEHAVIOR_RELAY);

            // Apparently it was not in global map
            if (mSkuMapSubject == null) {
                // Create and store in global map
                mSkuMapSubject = BehaviorRelay.create();
                // Stored once so later instances find this relay in RxCache and share its latest
                // map.
                RxCache.put(WEB_BILLING_BEHAVIOR_RELAY, mSkuMapSubject);
            }
        }

        // Retrieve sku -> price map asynchronously, and cache the result for future observers
        mAccount.billing().fetchWebSkuToPriceMap()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Map<String, Price>>() {

                    @Override
                    public void accept(Map<String, Price> skuToPriceMap) throws Exception {
                        // Runs on the main thread because of observeOn, after the fetch on an io
                        // thread; each observePriceEvents call starts a new fetch, so this can run
                        // more than once.
                        mLoaded = true;
                        mSkuMapSubject.accept(skuToPriceMap);
                    }
                }, Functions.ON_ERROR_MISSING);
        // A BehaviorRelay replays its latest map to new subscribers, so callers may get a cached
        // map before this call's fetch completes.
        return mSkuMapSubject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code passed to startActivityForResult in purchaseItem.
        if (requestCode == 34215) {
            // finish the activity unless the purchase was canceled
            if (mActivity != null) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    mActivity.finish();
                }
            }
        }
    }

    @Override
    public void purchaseItem(String internalSku, Activity activity) {
        // Until a price fetch has succeeded, the purchase is refused with a toast and no activity
        // is started.
        if (!mLoaded) {
            ToastUtils.showText("Please wait until the app is connected to our servers.", Toast.LENGTH_LONG);
            return;
        }
        mActivity = activity;
        // A code set through setItemCode takes precedence; a null or empty one falls back to the
        // code derived from the internal sku.
        String itemCode = !TextUtils.isEmpty(mItemCode) ? mItemCode : BillingUtil.getWebBillingItemCode(internalSku);
        LOGGER.info("purchaseItem - internalSku = " + internalSku + "; itemCode = " + itemCode, null);
        if (mActivity != null) {
            Intent intent = WebActivity.createUpgradeIntentWithCodes(mAccount, activity, itemCode, mOfferCode);
            activity.startActivityForResult(intent, 34215);
        } else {
            LOGGER.warn("purchaseItem - activity is null so unable to proceed with purchase", null);
        }
    }

    public void setItemCode(@Nullable String newItemCode) {
        if (TextUtils.isEmpty(newItemCode)) {
            LOGGER.warn("setItemCode - itemCode is empty; aborting", null);
        }
        // The value is stored even when empty, and purchaseItem then falls back to the sku-derived
        // code.
        LOGGER.debug("setItemCode - setting item code = " + newItemCode, null);
        mItemCode = newItemCode;
    }

    @Override
    public void updateOfferCode(@Nullable String newOfferCode) {
        if (TextUtils.isEmpty(newOfferCode)) {
            LOGGER.warn("updateOfferCode - newOfferCode is empty; aborting", null);
        }
        LOGGER.debug("updateOfferCode - setting offer code = " + newOfferCode, null);
        mOfferCode = newOfferCode;

    }

    @Override
    public Dialog buildDialog(int id) {
        // No dialogs are built here; every id yields null.
        return null;
    }
}
