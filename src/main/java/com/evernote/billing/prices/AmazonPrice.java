/*
 * Price built from an Amazon in-app Item, keeping its sku and preformatted price string. It has no
 * currency code, symbol or numeric amount, so getPerMonthPriceOfYearlyPrice returns null for it,
 * as does getYearlySavings when it is the monthly price; only the price string is usable for
 * display.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.amazon.inapp.purchasing.Item;

import logging.Logger2;

public class AmazonPrice extends Price {
    protected static final Logger2 LOGGER = new Logger2(AmazonPrice.class.getSimpleName(), null);

    private String sku;
    private String price;
    private String title;
    private String description;
    private Item.ItemType itemType;

    public AmazonPrice(Item item) {
        // An exception from any getter is logged and leaves that field and the ones after it null,
        // which makes isValid false if the sku or price is missing.
        try {
            sku = item.getSku();
            price = item.getPrice();
            itemType = item.getItemType();
            title = item.getTitle();
            description = item.getDescription();
        } catch (Exception e) {
            LOGGER.error("AmazonPrice - exception thrown in constructor", e);
        }
    }

    @Override
    public String getCurrencyCode() {
        return null;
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

    @Override
    public int getFractionalDigits() {
        return -1;
    }

    @Override
    public String getProductSku() {
        return sku;
    }

    @Override
    public float getUnitPrice() {
        return 0;
    }

    @Override
    public int getUnitPriceScaleFactor() {
        return 1;
    }

    @Override
    public boolean isValid() {
        return (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(price));
    }

    @Override
    public String toString() {
        return sku + " " + price;
    }
}
