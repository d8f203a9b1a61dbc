// Stand-in for Amazon's in-app purchasing SDK (v1, not served): there is no Amazon Appstore here, so every request
// fails and nothing is bought. Only a test's own call to setTestStore opens a store that sells and charges nothing.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Answers arrive on the main thread, at the observer last registered. */
public final class PurchasingManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static volatile BasePurchasingObserver observer;
    private static volatile Map<String, Item> testItems;
    private static volatile String testUserId;

    private PurchasingManager() {
    }

    /** For tests only: a store with these items for this user, or none when {@code items} is null. */
    public static void setTestStore(String userId, Map<String, Item> items) {
        testUserId = userId;
        testItems = items;
    }

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // This stub always reports sandbox mode, whereas Amazon's SDK reports false when
                // the app runs against the live Appstore.
                purchasingObserver.onSdkAvailable(true);
            }
        });
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = UUID.randomUUID().toString();
        Map<String, Item> store = testItems;
        final ItemDataResponse response;
        if (store == null) {
            response = new ItemDataResponse(requestId, ItemDataResponse.ItemDataRequestStatus.FAILED,
                    Collections.<String, Item>emptyMap(), Collections.<String>emptySet());
        } else {
            Map<String, Item> found = new HashMap<>();
            Set<String> unavailable = new HashSet<>();
            for (String sku : skus) {
                if (store.containsKey(sku)) {
                    found.put(sku, store.get(sku));
                } else {
                    unavailable.add(sku);
                }
            }
            response = new ItemDataResponse(requestId, unavailable.isEmpty()
                    ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                    : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, found, unavailable);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                observer.onItemDataResponse(response);
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        Map<String, Item> store = testItems;
        final PurchaseResponse response;
        if (store == null) {
            response = new PurchaseResponse(requestId, null, PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        } else if (!store.containsKey(sku)) {
            response = new PurchaseResponse(requestId, testUserId, PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, null);
        } else {
            Item item = store.get(sku);
            SubscriptionPeriod period = item.getItemType() == Item.ItemType.SUBSCRIPTION
                    ? new SubscriptionPeriod(new Date(), null) : null;
            // The purchase token is a fresh random UUID, not one issued by Amazon.
            Receipt receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString(), period);
            response = new PurchaseResponse(requestId, testUserId, PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    private static void deliver(Runnable answer) {
        if (observer != null) {
            HANDLER.post(answer);
        }
    }
}
