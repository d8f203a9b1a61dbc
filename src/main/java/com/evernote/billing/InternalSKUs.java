/*
 * Holds the internal SKU strings for the subscription tiers and builds three lookup arrays from
 * them once, in a static initializer. ALL_SKUS starts with the four MAIN_SKUS, then alternates
 * premium and plus offer SKUs with three-digit numbers, monthly offers first and annual ones
 * after. PREMIUM_SKUS and PLUS_SKUS each hold their tier's monthly and yearly base SKUs, followed
 * by that tier's offers in the same order. All three array sizes are computed from the offer
 * counts, so changing a count resizes them.
 */
package com.evernote.billing;

public final class InternalSKUs {
    public static final String ONE_MONTH_SKU_PREMIUM = "premium_1mon";

    public static final String ONE_YEAR_SKU_PREMIUM = "premium_1year";

    /**
     * This equals the first generated monthly premium offer, so it also appears in ALL_SKUS and
     * PREMIUM_SKUS.
     */
    public static final String ONE_MONTH_FREE_TRIALS_SKU_PREMIUM = "premium_1mon_offer_001";

    public static final String ONE_YEAR_FREE_TRIALS_SKU_PREMIUM = "premium_1year_offer_001";

    private static final String PREMIUM_MONTHLY_OFFER_PREFIX = "premium_1mon_offer_";

    private static final String PREMIUM_YEARLY_OFFER_PREFIX = "premium_1year_offer_";

    private static final int NUM_MONTHLY_SPECIAL_OFFERS = 2;

    private static final int NUM_ANNUAL_SPECIAL_OFFERS = 6;

    public static final String ONE_MONTH_SKU_PLUS = "plus_1mon";

    public static final String ONE_YEAR_SKU_PLUS = "plus_1year";

    private static final String PLUS_MONTHLY_OFFER_PREFIX = "plus_1mon_offer_";

    private static final String PLUS_YEARLY_OFFER_PREFIX = "plus_1year_offer_";

    public static final String ONE_YEAR_SKU_PRO = "pro_one_1year";

    public static final String ONE_MONTH_SKU_PRO = "pro_one_1mon";

    public static final String[] MAIN_SKUS = new String[] { ONE_MONTH_SKU_PREMIUM, ONE_YEAR_SKU_PREMIUM,
            ONE_MONTH_SKU_PLUS, ONE_YEAR_SKU_PLUS };

    /**
     * The pro SKUs appear only here; none of the generated arrays contain them.
     */
    public static final String[] MAIN_SKUS_WITH_PRO = new String[] { ONE_MONTH_SKU_PRO, ONE_YEAR_SKU_PRO,
            ONE_MONTH_SKU_PREMIUM, ONE_YEAR_SKU_PREMIUM, ONE_MONTH_SKU_PLUS, ONE_YEAR_SKU_PLUS };

    /**
     * Size is 2 + 2 + 6 = 10: the two base SKUs plus each monthly and annual offer.
     */
    public static final String[] PREMIUM_SKUS = new String[(2 + NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS)];

    public static final String[] PLUS_SKUS = new String[(2 + NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS)];

    /**
     * Size is 4 + 2 * (2 + 6) = 20.
     */
    public static final String[] ALL_SKUS = new String[(MAIN_SKUS.length + 2 * (NUM_MONTHLY_SPECIAL_OFFERS + NUM_ANNUAL_SPECIAL_OFFERS))];

    static {
        int ndx = 0;
        int pndx = 0;
        int plndx = 0;
        int sndx;
        // ndx is the next free slot in ALL_SKUS, and it is 4 after this loop.
        for (int i = 0; i < MAIN_SKUS.length; i++) {
            sndx = ndx + 1;
            ALL_SKUS[ndx] = MAIN_SKUS[i];
            ndx = sndx;
        }
        int pndx2 = pndx + 1;
        PREMIUM_SKUS[pndx] = ONE_MONTH_SKU_PREMIUM;
        pndx = pndx2 + 1;
        PREMIUM_SKUS[pndx2] = "premium_1year";
        int plndx2 = plndx + 1;
        PLUS_SKUS[plndx] = ONE_MONTH_SKU_PLUS;
        plndx = plndx2 + 1;
        PLUS_SKUS[plndx2] = "plus_1year";
        for (int i2 = 1; i2 <= NUM_MONTHLY_SPECIAL_OFFERS; i2++) {
            sndx = ndx + 1;
            // %03d pads the counter, so 1 becomes premium_1mon_offer_001.
            String sku = PREMIUM_MONTHLY_OFFER_PREFIX + String.format("%03d", i2);
            ALL_SKUS[ndx] = sku;
            pndx2 = pndx + 1;
            PREMIUM_SKUS[pndx] = sku;
            ndx = sndx;
            pndx = pndx2;
            sndx = ndx + 1;
            sku = PLUS_MONTHLY_OFFER_PREFIX + String.format("%03d", i2);
            ALL_SKUS[ndx] = sku;
            plndx2 = plndx + 1;
            PLUS_SKUS[plndx] = sku;
            plndx = plndx2;
            ndx = sndx;
        }
        // After the monthly loop, ndx is 8 and both tier indices are 4; the last annual pass
        // writes plus_1year_offer_006 into ALL_SKUS[19] and PLUS_SKUS[9].
        for (int i3 = 1; i3 <= NUM_ANNUAL_SPECIAL_OFFERS; i3++) {
            sndx = ndx + 1;
            String sku2 = PREMIUM_YEARLY_OFFER_PREFIX + String.format("%03d", i3);
            ALL_SKUS[ndx] = sku2;
            pndx2 = pndx + 1;
            PREMIUM_SKUS[pndx] = sku2;
            ndx = sndx;
            pndx = pndx2;
            sndx = ndx + 1;
            sku2 = PLUS_YEARLY_OFFER_PREFIX + String.format("%03d", i3);
            ALL_SKUS[ndx] = sku2;
            plndx2 = plndx + 1;
            PLUS_SKUS[plndx] = sku2;
            plndx = plndx2;
            ndx = sndx;
        }
    }

    /**
     * The private constructor blocks instances, since only the static members are used.
     */
    private InternalSKUs() {
    }
}
