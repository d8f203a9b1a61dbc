/*
 * Base for the billing fragments. A factory picks the provider implementation and passes the offer
 * code in as fragment arguments. Each subclass publishes prices through a relay that is shared via
 * RxCache under the key from getRxCacheKey.
 */
package com.evernote.billing;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.billing2.CommerceService;

import com.evernote.Evernote;
import com.evernote.PreferenceRegistry;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.jakewharton.rxrelay2.BehaviorRelay;

import logging.Logger2;

import java.util.Map;

import io.reactivex.Observable;

import cache.RxCache;

public abstract class BillingFragment extends BetterFragment<BetterFragmentActivity> implements BillingFragmentInterface {

    protected static final Logger2 LOGGER = new Logger2("BillingFragment", null);

    protected static final boolean DEBUG = !Evernote.isPublicBuild();

    protected static final String EXTRA_OFFER_CODE = "EXTRA_OFFER_CODE";

    protected String mOfferCode;

    protected static Bundle getOfferCodeBundle(String offerCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_OFFER_CODE, offerCode);
        return args;
    }

    /**
     * Returns null for a null account, a null provider or an unknown provider. WEB returns a
     * WebBilling object directly, skipping both the mock override and the arguments bundle. For
     * AMAZON and GOOGLE, the mock test preference replaces the chosen fragment, and the offer code
     * is attached as arguments for onCreate to read.
     */
    public static BillingFragmentInterface newInstance(CommerceService providerType, Account account, String offerCode) {
        if (account == null) {
            LOGGER.warn("newInstance - accountInfo is null; returning null", null);
            return null;
        }

        if (providerType == null) {
            LOGGER.warn("newInstance - providerType is null; returning null", null);
            return null;
        }

        BillingFragment billingFragment = null;

        switch (providerType) {
            case AMAZON:
                billingFragment = AmazonBillingFragment.newInstance();
                break;
            case GOOGLE:
                billingFragment = GoogleBillingFragment.newInstance();
                break;
            case WEB:
                return new WebBilling(offerCode, account);
            default:
                return null;
        }

        if (PreferenceRegistry.TestPrefs.useMockBilling.value()) {
            billingFragment = MockBillingFragment.newInstance();
        }

        if (billingFragment != null) {
            billingFragment.setArguments(getOfferCodeBundle(offerCode));
        }

        return billingFragment;
    }

    private BehaviorRelay<Map<String, Price>> mSkuMapSubject;

    /**
     * Looks the relay up in RxCache on first use and creates and caches one on a miss, so
     * fragments returning the same key share one relay. As a BehaviorRelay, it replays the last
     * price map to each new subscriber.
     */
    protected final BehaviorRelay<Map<String, Price>> getPriceSubject() {
        if (mSkuMapSubject == null) {
            mSkuMapSubject = (BehaviorRelay) RxCache.get(getRxCacheKey());
            if (mSkuMapSubject == null) {
                mSkuMapSubject = BehaviorRelay.create();
                RxCache.put(getRxCacheKey(), mSkuMapSubject);
            }
        }

        return mSkuMapSubject;
    }

    @Override
    public Observable<Map<String, Price>> observePriceEvents() {
        return getPriceSubject();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so fields such as mOfferCode survive configuration changes.
        setRetainInstance(true);
        if (getArguments() != null) {
            mOfferCode = getArguments().getString(EXTRA_OFFER_CODE);
        }
    }

    @Override
    public void updateOfferCode(@Nullable String newOfferCode) {
        // An empty or null code is logged as a warning but still stored.
        if (TextUtils.isEmpty(newOfferCode)) {
            LOGGER.warn("updateOfferCode - newOfferCode is empty; aborting", null);
        }
        LOGGER.info("updateOfferCode - setting offer code to = " + newOfferCode, null);
        mOfferCode = newOfferCode;
    }

    abstract String getRxCacheKey();
}
