/*
 * Headless activity that buys one internal SKU named in its launch intent, with an optional offer
 * code. onCreate checks the SKU and gets a billing fragment, finishing when either is missing.
 * onStart subscribes to the fragment's price events; on each price map it resolves the
 * billing-provider SKU and starts the purchase, or finishes when none exists. onStop disposes that
 * subscription, and activity results and dialogs go to the billing fragment.
 */
package com.evernote.billing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ErrorReporter;

import io.reactivex.disposables.Disposable;

import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * Entry point for transparent billing
 */
public class TransparentBillingActivity extends BetterFragmentActivity {
    private static final String OFFER_CODE_EXTRA = "OFFER_CODE_EXTRA";
    private static final String INTERNAL_SKU_TO_PURCHASE_EXTRA = "INTERNAL_SKU_TO_PURCHASE_EXTRA";

    BillingFragmentInterface mBillingFragment;
    private String mRequestedInternalSku;
    private Disposable mDisposable;

    /**
     * The SKU must be non-empty or onCreate finishes; the offer code may be null and is handed to
     * getBillingFragment.
     */
    public static Intent createIntent(Context context, @NonNull String internalSku, @Nullable String offerCode) {
        return new Intent(context, TransparentBillingActivity.class)
                .putExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA, internalSku)
                .putExtra(OFFER_CODE_EXTRA, offerCode);
    }

    /**
     * Delegates without a null check, so it depends on onCreate having obtained a billing
     * fragment.
     */
    @Override
    public Dialog buildDialog(int id) {
        return this.mBillingFragment.buildDialog(id);
    }

    /**
     * Forwarding lets the billing fragment finish a purchase flow it launched; the null check
     * covers a finish during onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.mBillingFragment != null) {
            this.mBillingFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestedInternalSku = getIntent().getStringExtra(INTERNAL_SKU_TO_PURCHASE_EXTRA);
        String offerCode = getIntent().getStringExtra(OFFER_CODE_EXTRA);
        // TextUtils.isEmpty treats null and "" alike, so a missing extra finishes the activity and
        // is reported.
        if (TextUtils.isEmpty(mRequestedInternalSku)) {
            finish();

            ErrorReporter.report(new IllegalArgumentException("No internal SKU found, exiting."));
        } else {
            mBillingFragment = BillingUtil.getBillingFragment(this, savedInstanceState, getAccount(), offerCode);
            if (mBillingFragment == null) {
                finish();
                LOGGER.warning("No billing provider found! Finishing activity", null);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Subscribed on every start and disposed on every stop, so while the activity is started
        // at most one subscription exists; delivery is on the main thread.
        this.mDisposable = this.mBillingFragment.observePriceEvents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<Map<String, Price>>() {
                            @Override
                            public void accept(Map<String, Price> billingProviderSkuToPrice) throws Exception {
                                // The emitted price map is not used; the lookup goes through the
                                // account's billing, and a null result ends the activity with no
                                // purchase.
                                String billingProviderSku = getAccount().billing().getBillingProviderSku(mRequestedInternalSku);
                                if (billingProviderSku != null) {
                                    mBillingFragment.purchaseItem(mRequestedInternalSku, TransparentBillingActivity.this);
                                } else {
                                    finish();
                                }
                            }
                        },
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Nulling after dispose keeps a repeated stop from disposing twice.
        if (this.mDisposable != null) {
            this.mDisposable.dispose();
            this.mDisposable = null;
        }
    }

    @Override
    public boolean isPinLockable() {
        // Unlike RenewExpiringActivity, this screen opts out of the PIN lock.
        return false;
    }
}
