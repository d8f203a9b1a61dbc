package com.evernote.billing.prices;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.CollectionUtil;
import com.evernote.util.DiagnosticsReporter;

import logging.Logger2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Store-independent price; getUnitPrice divided by getUnitPriceScaleFactor gives the amount in
 * currency units.
 */
public abstract class Price implements Serializable {

    private static final boolean ROUND_SAVINGS = true;
    private static final Logger2 LOGGER = new Logger2(Price.class.getSimpleName(), null);

    @Nullable public abstract String getCurrencyCode();
    @Nullable public abstract String getCurrencySymbol();
    @Nullable public abstract String getProductSku();
    @Nullable public abstract String getPriceString();

    public abstract float getUnitPrice();
    public abstract int getUnitPriceScaleFactor();
    public abstract int getFractionalDigits();
    public abstract boolean isValid();

    /**
     * Get the monthly price equivalent of the supplied yearly price, e.g. "$6.99" (from "$83.99" annual price).
     *
     * @param yearlyPrice - price of the yearly subscription
     * @return currency string, e.g. "$6.99"
     */
    @Nullable
    public static String getPerMonthPriceOfYearlyPrice(@Nullable final Price yearlyPrice) {
        if (yearlyPrice == null) {
            LOGGER.warn("getPerMonthPriceOfYearlyPrice - yearlyPrice is null; returning null", null);
            return null;
        }

        // Defensive check
        if (yearlyPrice.getCurrencyCode() == null) {
            LOGGER.warn("getPerMonthPriceOfYearlyPrice - getCurrencyCode() returned null; returning null", null);
            return null;
        }

        // E.g. 83990000 micros / 12 / 1000000 = 6.999..., formatted with two digits as 7.00 in
        // USD.
        final float pricePerMonth = (yearlyPrice.getUnitPrice() / 12) / yearlyPrice.getUnitPriceScaleFactor();

        return formatPrice(pricePerMonth, yearlyPrice);
    }

    /**
     * Get the yearly savings when using the yearly subscription instead of twelve monthly subscriptions, rounded to a whole amount.
     *
     * @param monthlyPrice - price of the monthly subscription
     * @param yearlyPrice - price of the yearly subscription
     * @return currency string. e.g. "$21"
     */
    @Nullable
    public static String getYearlySavings(@Nullable final Price monthlyPrice, @Nullable final Price yearlyPrice) {
        if (monthlyPrice == null || yearlyPrice == null) {
            LOGGER.warn("getYearlySavings - monthlyPrice and/or yearlyPrice are null; returning null", null);
            return null;
        }

        // Defensive check
        if (monthlyPrice.getCurrencyCode() == null) {
            LOGGER.warn("getYearlySavings - getCurrencyCode() returned null; returning null", null);
            return null;
        }

        DiagnosticsReporter.logIfNotProduction(LOGGER, "monthlyPrice sku = " + monthlyPrice.getProductSku() + ", yearlyPrice sku = " + yearlyPrice.getProductSku());

        // Create yearly premium price for month/year
        final float totalPriceForMonthlyPrice = monthlyPrice.getUnitPrice() * 12;
        final float normalizedYearlyPrice = totalPriceForMonthlyPrice - yearlyPrice.getUnitPrice();

        // E.g. (6990000 * 12 - 83990000) / 1000000 = -0.11; a yearly plan dearer than twelve
        // months gives a negative result.
        final float scaledNormalizedYearlyPrice = normalizedYearlyPrice / yearlyPrice.getUnitPriceScaleFactor();

        // The monthly price's currency and symbol are used for the result.
        return formatPrice(String.valueOf(scaledNormalizedYearlyPrice), monthlyPrice.getCurrencyCode(), monthlyPrice.getFractionalDigits(), monthlyPrice.getCurrencySymbol(), ROUND_SAVINGS);
    }

    /**
     * Validates that every supplied sku has a Price in the map and that each of those Price objects is valid
     *
     * @param skuToPriceMap Map of sku to Price
     * @param skusToCheck If any of these sku are missing from the map (if the map has no Price object for any of the
     * supplied sku, then the Map is definitely not valid
     * @return True if the map is non-empty and every supplied sku has a valid Price
     */
    public static boolean isValidMap(@Nullable final Map<String, Price> skuToPriceMap, @Nullable final String... skusToCheck) {

        if (skuToPriceMap == null) {
            LOGGER.warn("isValidMap - skuToPriceMap is null; returning false", null);
            return false;
        }

        if (skuToPriceMap.isEmpty()) {
            LOGGER.warn("isValidMap - skuToPriceMap is empty; returning false", null);
            return false;
        }

        // With no skus to check, any non-empty map counts as valid.
        if (CollectionUtil.isEmptyArray(skusToCheck)) {
            return true;
        }

        for (final String skuToCheck : skusToCheck) {
            final Price price = skuToPriceMap.get(skuToCheck);

            if (price == null) {
                LOGGER.warn("isValidMap - skuToPriceMap does not have a Price for sku " + skuToCheck + "; returning false", null);
                return false;
            }

            if (!price.isValid()) {
                LOGGER.warn("isValidMap - Price object for sku " + skuToCheck + " failed isValid() test; returning false", null);
                return false;
            }
        }

        // We looked and didn't find anything bad, great
        return true;
    }

    /**
     * Price formatted with replacement (if required) of display symbol
     *
     * @param price Formatted price e.g. "2.99"
     * @param currencyCode ISO 4217 currency code e.g. "GBP", "AUD", "USD", etc.
     * @param maxFractionDigits Maximum fractional digits; a negative value uses the currency's default
     * @param displaySymbol e.g. "£", "$", etc.
     * @return Localized display price with typical suffix/prefix, e.g. "£2.99"
     */
    @Nullable
    static String formatPrice(@NonNull final String price, @Nullable final String currencyCode, final int maxFractionDigits, @Nullable final String displaySymbol) {

        // Delegates without rounding, since the flag is negated.
        return formatPrice(price, currencyCode, maxFractionDigits, displaySymbol, !ROUND_SAVINGS);
    }

    @Nullable
    private static String formatPrice(final float price, final Price pricedItem) {
        return formatPrice(String.valueOf(price), pricedItem.getCurrencyCode(), pricedItem.getFractionalDigits(), pricedItem.getCurrencySymbol());
    }

    /**
     * Price formatted with replacement (if required) of display symbol
     *
     * @param price Formatted price e.g. "2.99"
     * @param currencyCode ISO 4217 currency code e.g. "GBP", "AUD", "USD", etc.
     * @param maxFractionDigits Maximum fractional digits; a negative value uses the currency's default
     * @param displaySymbol e.g. "£", "$", etc.
     * @param roundPrice true if the price should be rounded, false if not.
     * @return Localized display price with typical suffix/prefix, e.g. "£2.99"
     */
    @Nullable
    private static String formatPrice(@Nullable final String price, @Nullable final String currencyCode, final int maxFractionDigits, @Nullable final String displaySymbol, boolean roundPrice) {

        if (price == null) {
            LOGGER.warn("formatPrice - price is null; returning null", null);
            return null;
        }

        if (currencyCode == null) {
            LOGGER.warn("formatPrice - currencyCode is null; returning null", null);
            return null;
        }

        try {
            // Throws IllegalArgumentException for an unknown code, which the catch turns into
            // null.
            final Currency currency = Currency.getInstance(currencyCode);

            // Define the format
            final NumberFormat moneyFormat = NumberFormat.getCurrencyInstance();
            moneyFormat.setCurrency(currency);
            moneyFormat.setGroupingUsed(true);
            if (maxFractionDigits >= 0) {
                moneyFormat.setMaximumFractionDigits(maxFractionDigits);
            } else {
                // If a maximum fraction digits isn't specified, just use the currency's default
                moneyFormat.setMaximumFractionDigits(currency.getDefaultFractionDigits());
            }

            // Format price as a double for output
            final BigDecimal bdPrice = new BigDecimal(price);
            final String formattedPrice;
            if (roundPrice) {
                // Rounds half up to a whole amount, e.g. 20.5 to 21, before formatting.
                formattedPrice = moneyFormat.format(Math.round(bdPrice.doubleValue()));
            } else {
                formattedPrice = moneyFormat.format(bdPrice.doubleValue());
            }

            // Replace returned symbol with more-common symbol (e.g. "US$2.99" -> "$2.99"; more visually appealing)
            if (displaySymbol != null) {
                // The currency's symbol in a locale built from the code; it is replaced only if it
                // appears in the formatted text.
                final String alternateSymbol = currency.getSymbol(new Locale(currencyCode));
                if (alternateSymbol != null && !TextUtils.equals(displaySymbol, alternateSymbol)) {
                    // Symbols such as "$" must be matched and inserted literally
                    return formattedPrice.replaceFirst(Pattern.quote(alternateSymbol), Matcher.quoteReplacement(displaySymbol));
                }
            }

            return formattedPrice;

        } catch (Exception e) {
            // Catching IllegalArgumentException, IndexOutOfBoundsException, and NumberFormatException
            LOGGER.error("formatPrice - exception thrown formatting price: ", e);
            // Null on any failure, so callers must handle a missing display price.
            return null;
        }
    }
}
