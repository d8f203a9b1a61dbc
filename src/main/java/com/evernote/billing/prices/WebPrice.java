/*
 * Price built from one entry of the web price map, whose unit price is divided by ten to the power
 * of fractionalDigits to get the amount. The constructor computes and stores the formatted display
 * price once, using the currency code, digit count and symbol from the same entry. isValid then
 * needs both a sku and that display price.
 */
package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import logging.Logger2;

import org.json.JSONObject;

public class WebPrice extends Price {
    protected static final Logger2 LOGGER = new Logger2(WebPrice.class.getSimpleName(), null);

    private String sku;                 // sku it represents
    private String mUnitPrice;         // price without symbols
    private String mCurrencyCode;      // USD, EUR, etc
    private int mFractionalDigits;
    private String mCountry;           // ISO code e.g. US / GB / AU / etc
    private String mSymbol;            // display symbol e.g. $ / £
    private String displayPrice;       // fully formatted e.g. $1.99

    public WebPrice(String sku, JSONObject currentMap) {
        try {
            this.sku = sku;
            this.mUnitPrice = currentMap.optString("unitprice");
            this.mCurrencyCode = currentMap.optString("currency");
            // optInt gives 0 when the key is absent, which makes the scale factor 1 and formats
            // the amount with no fraction digits.
            this.mFractionalDigits = currentMap.optInt("fractionalDigits");
            this.mCountry = currentMap.optString("country");
            this.mSymbol = currentMap.optString("symbol");
            // Example: unitprice 199 with fractionalDigits 2 gives 199 / 100 = 1.99, passed on as
            // the string 1.99. If unitprice is missing or not numeric, the parse throws, the catch
            // logs it, and displayPrice stays null.
            displayPrice = formatPrice("" + getUnitPrice() / getUnitPriceScaleFactor(), mCurrencyCode, mFractionalDigits, mSymbol);
        } catch (Exception e) {
            LOGGER.error("WebPrice - exception thrown in constructor", e);
        }
    }

    @Override
    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public String getPriceString() {
        return displayPrice;
    }

    @Nullable
    @Override
    public String getCurrencySymbol() {
        return mSymbol;
    }

    @Override
    public int getFractionalDigits() {
        return mFractionalDigits;
    }

    @Override
    public String getProductSku() {
        return sku;
    }

    @Override
    public float getUnitPrice() {
        // Parsed on every call rather than stored, so it throws NumberFormatException for a
        // missing or non-numeric unitprice.
        return Float.parseFloat(mUnitPrice);
    }

    @Override
    public int getUnitPriceScaleFactor() {
        if (mFractionalDigits < 0) {
            LOGGER.error("getUnitPriceScaleFactor - mFractionalDigits is negative; returning 1", null);
            return 1;
        }

        return (int) Math.pow(10.0, mFractionalDigits);
    }

    @Override
    public boolean isValid() {
        return (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(displayPrice));
    }

    @Override
    public String toString() {
        return sku + " " + displayPrice;
    }
}
