/*
 * Stands in for Google's in-app billing service so purchase screens can run without a store.
 * Billing is always reported as supported, and sku details come back as zero-priced USD
 * subscriptions built from the requested ids. A buy request records the sku on
 * FakeGoogleBillingActivity and returns a pending intent that opens it. Purchase queries throw,
 * consumption returns 0, and asBinder returns null.
 */
package com.evernote.billing.fakes;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.evernote.Evernote;
import com.evernote.billing.Consts;

import java.util.ArrayList;

import org.json.JSONObject;

import com.android.vending.billing.IInAppBillingService;

/**
 * mock implementation of google iap service, allows debugging UX flows w/out (re)delivering a valid receipt.
 */
public class FakeInAppBillingService implements IInAppBillingService {

    public FakeInAppBillingService() {
    }

    @Override
    public int isBillingSupported(int version, String packageName, String type) throws RemoteException {
        // The response code is the ordinal of the ResponseCode enum constant, not a separate fixed
        // value.
        return Consts.ResponseCode.RESULT_OK.ordinal();
    }

    @Override
    public Bundle getSkuDetails(int version, String packageName, String type, Bundle querySkus) throws RemoteException {
        final Bundle result = new Bundle();

        result.putInt("RESPONSE_CODE", Consts.ResponseCode.RESULT_OK.ordinal());

        final ArrayList<String> skuDetailsList = new ArrayList<>();

        try {
            // One detail string is produced per id, in list order; a missing list yields an empty
            // DETAILS_LIST.
            final ArrayList<String> productIdList = querySkus.getStringArrayList("ITEM_ID_LIST");
            if (productIdList != null) {
                for (String productId : productIdList) {
                    final JSONObject product = new JSONObject();
                    product.put("productId", productId);
                    product.put("type", "subs");
                    product.put("price", "$0.00");
                    // GooglePrice reads this as its unit price, so monthly and savings amounts
                    // derived from these details come out as zero.
                    product.put("price_amount_micros", 0);
                    product.put("price_currency_code", "USD");
                    product.put("title", "Fake Premium");
                    product.put("description", "Fake description");
                    skuDetailsList.add(product.toString());
                }
            }
        } catch (Throwable e) {
            // A null query bundle or a JSON error surfaces as an unchecked exception rather than a
            // RemoteException.
            throw new RuntimeException(e);
        }

        result.putStringArrayList("DETAILS_LIST", skuDetailsList);
        return result;
    }

    @Override
    public Bundle getPurchases(int version, String packageName, String type, String token) throws RemoteException {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public int consumePurchase(int version, String packageName, String purchaseToken) throws RemoteException {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int version, String packageName, String sku, String type, String developerPayload) throws RemoteException {
        final Bundle result = new Bundle();
        // Only the most recent buy request's sku is kept in this static field.
        FakeGoogleBillingActivity.sLastRequstedSku = sku;
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(Evernote.getAppContext(), 0, new Intent(Evernote.getAppContext(), FakeGoogleBillingActivity.class), Intent.FLAG_ACTIVITY_NEW_TASK));
        return result;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }
}
