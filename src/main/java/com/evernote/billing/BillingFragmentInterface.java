/*
 * Contract that callers use for any billing provider: start a purchase, build its dialogs, observe
 * sku-to-price maps, update the offer code and forward activity results.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;

import java.util.Map;

import io.reactivex.Observable;

public interface BillingFragmentInterface {

    void purchaseItem(String sku, Activity activity);

    Dialog buildDialog(int id);

    Observable<Map<String, Price>> observePriceEvents();

    void updateOfferCode(@Nullable String offerCode);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
