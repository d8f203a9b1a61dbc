/*
 * Price that only holds a display string under a fixed sku, with no currency and a zero amount, so
 * getPerMonthPriceOfYearlyPrice returns null for it; it is valid whenever the display string is
 * non-empty.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class MockPrice extends Price {

    private String displayPrice;

    /**
     * The string is shown as given; null is accepted and makes isValid false.
     */
    public MockPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    @Override
    public String getCurrencyCode() {
        return null;
    }

    @Override
    public String getPriceString() {
        return displayPrice;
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
        return "mock_purchase_sku";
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
        return !TextUtils.isEmpty(displayPrice);
    }

    @Override
    public String toString() {
        return "mock_purchase_sku " + displayPrice;
    }
}
