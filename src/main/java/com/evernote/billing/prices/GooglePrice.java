/*
 * Price parsed from one Google sku-details JSON string, keeping the store's formatted price and
 * its amount in micros. getUnitPrice returns the micros value and getUnitPriceScaleFactor returns
 * one million, so Price's helpers divide the two to get the amount: 83990000 micros gives 83.99.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.util.DiagnosticsReporter;

import logging.Logger2;

import org.json.JSONObject;

public class GooglePrice extends Price {

    private static final int MICRO_UNIT_SCALE_FACTOR = 1000000;

    protected static final Logger2 LOGGER = new Logger2(GooglePrice.class.getSimpleName(), null);

    private String productId;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;

    public GooglePrice(String skuDetailsJson) {
        try {
            JSONObject json = new JSONObject(skuDetailsJson);

            // getString throws on a missing key, so parsing stops at the first absent field and
            // the later fields stay null; the catch only logs.
            productId = json.getString("productId");
            type = json.getString("type");
            price = json.getString("price");
            // optLong returns 0 when the key is absent, so a missing amount does not stop parsing
            // but makes every derived amount zero.
            priceAmountMicros = json.optLong("price_amount_micros");
            priceCurrencyCode = json.getString("price_currency_code");
            title = json.getString("title");
            description = json.getString("description");

            DiagnosticsReporter.logIfNotProduction(LOGGER, "Got GooglePrice: " + skuDetailsJson);
        } catch (Exception e) {
            LOGGER.error("GooglePrice - exception thrown in constructor", e);
        }
    }

    @Override
    public String getCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String getPriceString() {
        return price;
    }

    @Nullable
    @Override
    public String getCurrencySymbol() {
        return null;
    }

    /**
     * A negative value makes price formatting fall back to the currency's default fraction digits.
     *
     * @return always -1
     */
    @Override
    public int getFractionalDigits() {
        return -1;
    }

    @Override
    public String getProductSku() {
        return productId;
    }

    @Override
    public float getUnitPrice() {
        // The long is widened to float, so micro amounts above 16777216 may be rounded to a nearby
        // representable value.
        return priceAmountMicros;
    }

    @Override
    public int getUnitPriceScaleFactor() {
        return MICRO_UNIT_SCALE_FACTOR;
    }

    @Override
    public boolean isValid() {
        // The amount and currency are not checked, so a valid price can still have a zero amount
        // or a null currency.
        return (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(price));
    }

    @Override
    public String toString() {
        return productId + " " + price;
    }
}
