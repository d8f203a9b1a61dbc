package com.evernote.billing;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.AccountInfo2;

/**
 * Implementing classes get notified about the result of a purchase.
 *
 */
public interface PurchaseCompletedCallback {

    // called with the result of a purchase
    void onPurchaseCompleted(final Context ctx, final AccountInfo2 accountinfo, Consts.PurchaseState purchaseState, String errMessage,
            long msgCode, String referQueryStr, String responseCode);

    // called when a purchase service error should be reported to the user
    void onENPurchaseServiceException(AccountInfo2 account, ENPurchaseServiceException se);

    /**
     * Fallback callback. It forwards only the context, account, state and responseCode. The
     * message, code and query string are passed on as null or 0.
     */
    PurchaseCompletedCallback DEFAULT = new PurchaseCompletedCallback() {
        @Override
        public void onPurchaseCompleted(Context ctx, AccountInfo2 accountinfo, Consts.PurchaseState purchaseState, String errMessage, long msgCode, String referQueryStr, String responseCode) {
            ResponseHandler.purchaseResponse(ctx, accountinfo, purchaseState, null, null, 0L, null, responseCode);
        }

        @Override
        public void onENPurchaseServiceException(AccountInfo2 account, ENPurchaseServiceException se) {
            // Uses the application context because this callback receives no Context.
            ResponseHandler.handleError(Evernote.getAppContext(), account, se);
        }
    };
}
