/*
 * Simulates in-app billing without a store, so purchase screens can be exercised with no real
 * payment. onStart shows a toast and, 1.5 seconds later, pushes the fixed price map into the price
 * subject that screens observe. purchaseItem shows a progress dialog and waits 3 seconds on a
 * background thread. It then posts back to the handler, where it shows a warning toast, starts the
 * tier upgrade confirmation for the SKU and finishes the calling activity.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.evernote.billing.prices.MockPrice;
import com.evernote.billing.prices.Price;
import com.evernote.util.ToastUtils;
import com.obnevio.oldEverTask.R;

import java.util.HashMap;
import java.util.Map;

/**
 * For Mock In-App BillingFragmentInterface
 *
 */
public class MockBillingFragment extends BillingFragment {

    private static final String MOCK_BILLING_BEHAVIOR_RELAY = "MOCK_BILLING_BEHAVIOR_RELAY";

    /**
     * Prices are keyed by internal SKU and cover only the plus and premium monthly and yearly
     * SKUs, so a screen asking for other SKUs finds no entry here.
     */
    public static final Map<String, Price> MOCK_PRICES;
    static {
        MOCK_PRICES = new HashMap<String, Price>();
        MOCK_PRICES.put("plus_1mon", new MockPrice("$1.99"));
        MOCK_PRICES.put("plus_1year", new MockPrice("$19.99"));
        MOCK_PRICES.put("premium_1mon", new MockPrice("$5.99"));
        MOCK_PRICES.put("premium_1year", new MockPrice("$59.99"));
    }

    private ProgressDialog mProgressDialog;

    static MockBillingFragment newInstance() {
        MockBillingFragment billingFragment = new MockBillingFragment();
        return billingFragment;
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        switch (dialogId) {
            // The id that purchaseItem passes to betterShowDialog, giving a cancelable,
            // indeterminate spinner; every other id falls through to the base class.
            case 4576:
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(true);
                return mProgressDialog;
            default:
                return super.buildDialog(dialogId);
        }
    }

    @Override
    public int getDialogId() {
        return 4575;
    }

    @Override
    public void onStart() {
        super.onStart();
        // show a toast while the mock prices are delivered
        ToastUtils.showText("getting prices ...", Toast.LENGTH_SHORT);
        // The 1500 ms delay on mHandler mimics a network round trip; observers of the price
        // subject receive MOCK_PRICES only when this runnable fires.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // simulate successful response
                getPriceSubject().accept(MOCK_PRICES);
            }
        }, 1500);
    }

    @Override
    protected String getFragmentName() {
        return "MockBillingFragment";
    }

    @Override
    String getRxCacheKey() {
        return MOCK_BILLING_BEHAVIOR_RELAY;
    }

    @Override
    public void purchaseItem(final String internalSku, Activity activity) {
        // The dialog is shown on the calling thread before the worker starts, so the spinner is
        // visible for the whole simulated wait.
        betterShowDialog(4576);

        // The 3 second sleep runs on its own thread so the UI thread is not blocked; an interrupt
        // is swallowed and the purchase still completes.
        new Thread() {
            public void run() {
                ToastUtils.showText("initiating purchase ... ", Toast.LENGTH_SHORT);
                try {
                    // simulate some delay
                    Thread.sleep(3000);
                } catch (Throwable e) { // NOPMD

                }

                // UI work is posted back through mHandler, and the attach check skips it if the
                // fragment lost its activity during the wait.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // check to ensure we are still attached
                        if (isAttachedToActivity()) {
                            betterRemoveAllDialogs();
                            ToastUtils.showText("You are testing using mock billing; you have NOT actually upgraded!", Toast.LENGTH_LONG);

                            // show the tier upgrade confirmation
                            Intent i = getAccount().getBillingUtil().generateTierUpgradeConfirmationIntent(
                                    mActivity,
                                    internalSku,
                                    mOfferCode);
                            mActivity.startActivity(i);
                            // The activity that launched the purchase is closed once the
                            // confirmation screen has been started.
                            mActivity.finish();
                        }
                    }
                });
            }
        }.start();
    }
}
