/*
 * Passes billing results to a single static PurchaseObserver and to the rest of the app.
 * handleError informs the observer and, for purchase-service errors, posts a purchase-failure
 * notification. purchaseResponse does its work on a new thread under the class lock: it forwards
 * the state change, records the completion time in one case and broadcasts the state-changed
 * action with a success flag. register and unregister are synchronized on the same class lock, so
 * the observer cannot change in the middle of a response.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import android.utils.ContextExtensionsKt;

import com.evernote.client.AccountInfo2;
import com.evernote.client.SyncService;
import com.evernote.util.NotificationUtil;

import logging.Logger2;

public class ResponseHandler {
    protected static final Logger2 LOGGER = Logger2.forClass(ResponseHandler.class);
    /**
     * One observer slot: register replaces any previous observer and unregister sets it to null.
     */
    protected static PurchaseObserver sPurchaseObserver;

    /**
     * Every error reaches the observer; only ENPurchaseServiceException also produces a user
     * notification, which dereferences acctInfo.
     */
    public static void handleError(final Context context, final AccountInfo2 acctInfo, final Exception e) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onError(e);
        }
        if (e instanceof ENPurchaseServiceException) {
            ENPurchaseServiceException enPurchaseServiceException = (ENPurchaseServiceException) e;
            if (ENPurchaseServiceClient.ErrorRespCode.ALREADY_PREMIUM.equals(enPurchaseServiceException.getErrorCode())) {
                new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP);
            }
            NotificationUtil.INSTANCE.notifyPurchaseFailure(context, acctInfo.getAccount(), e);
        }
    }

    /**
     * Returns at once, with a new thread for each call; the class lock serialises concurrent
     * responses with each other and with register and unregister. The observer always receives a
     * quantity of 1.
     */
    public static void purchaseResponse(final Context context, final AccountInfo2 acctInfo, final Consts.PurchaseState purchaseState, final String productId, final String signedData, final long purchaseTime, final String developerPayload, final String responseCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (ResponseHandler.class) {
                    if (ResponseHandler.sPurchaseObserver != null) {
                        ResponseHandler.sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload, responseCode);
                    }
                    // Completion time is recorded only when billing is not supported on this
                    // device and the state is PURCHASED or PENDING.
                    if (!acctInfo.getAccount().billing().isBillingSupported(context) && (Consts.PurchaseState.PURCHASED == purchaseState || Consts.PurchaseState.PENDING == purchaseState)) {
                        ResponseHandler.LOGGER.info("purchase was successfully sent to server", null);
                        if (acctInfo != null) {
                            acctInfo.setLastPurchaseCompleted(System.currentTimeMillis());
                        } else {
                            ResponseHandler.LOGGER.warning("purchaseResponse - accountInfo is null; not calling setLastPurchaseCompleteTime", null);
                        }
                        new SyncService.SyncOptions(true, SyncService.SyncReason.BY_APP_IMP);
                    }
                    Intent intent = new Intent("com.obnevio.action.ACTION_PURCHASE_STATE_CHANGED");
                    // The success extra depends only on responseCode, not on purchaseState.
                    intent.putExtra("success", ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode));
                    ContextExtensionsKt.sendEvernoteBroadcast(context, intent);
                }
            }
        }).start();
    }

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        sPurchaseObserver = null;
    }
}
