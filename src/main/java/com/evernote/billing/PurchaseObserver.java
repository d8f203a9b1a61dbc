package com.evernote.billing;

import android.app.Activity;
import android.os.Handler;

import logging.Logger2;

/**
 * Provides callback mechanism for connecting to updates on purchase activity.
 *
 */
public abstract class PurchaseObserver {
    /**
     * Shared logger for all observer subclasses.
     */
    protected static final Logger2 LOGGER = Logger2.getLogger(PurchaseObserver.class);
    protected final Activity mActivity;
    private final Handler mHandler;

    /**
     * @param activity The UI activity.
     * @param handler A {@link android.os.Handler} used for posting
     * messages to the UI thread.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Delivers a purchase state change, posted to the handler when one is set.
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
                                                int quantity, long purchaseTime, final String developerPayload, final String responseCode) {
        // With a handler, delivery is asynchronous on the handler's thread. Without one, it
        // happens synchronously on the caller's thread, so subclasses must not assume they are on
        // the UI thread.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Arguments are positional: responseCode arrives in the subscriptionID
                    // parameter of onPurchaseStateChange.
                    onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, responseCode);
                }
            });
        } else {
            onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload, responseCode);
        }
    }

    /**
     * This is called when a purchase has changed state.
     * @param purchaseState  The purchase state of the item.
     * @param sku  The product id that identifies the item.
     * @param quantity The number of items purchased.
     * @param purchaseTime The time when the purchase state changed.
     * @param developerPayload Data provided by the developer.
     * @param subscriptionID The id of the related subscription, if any.
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String sku,
            int quantity, long purchaseTime, String developerPayload, String subscriptionID);

    /**
     * Called when an error is reported.
     */
    public abstract void onError(final Exception ex);
}
