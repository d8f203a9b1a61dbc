/*
 * Defines the tiers price call-to-action experiment with three groups; every device is included.
 * Each static helper fetches the enabled group from TestGroups and checks it against one variant,
 * so for a given group at most one of showPerMonthCta and showMonthlyBilledAnnuallyCta is true,
 * and A_CONTROL makes both false.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

/**
 * See if showing different price cta help purchases.
 */
public class TiersPriceCtaTest extends BaseGroupTest<TiersPriceCtaTest.PriceCtaGroup> {

    public TiersPriceCtaTest() {
        super(GtmExperiment.TIERS_PRICE_CTA, PriceCtaGroup.class);
    }

    public static boolean showPerMonthCta() {
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_PRICE_CTA)  == PriceCtaGroup.B_PER_MONTH;
    }

    public static boolean showMonthlyBilledAnnuallyCta() {
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_PRICE_CTA) == PriceCtaGroup.C_MONTHLY_BILLED_ANNUALLY;
    }

    @Override
    public PriceCtaGroup getDefaultGroup() {
        return PriceCtaGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum PriceCtaGroup implements ExperimentGroup {
        /**
         * Declaration order matters: BaseGroupTest scans A, B, C in this order and returns the
         * first enabled group, so reordering changes which one wins if several report enabled.
         */
        A_CONTROL("A_Control"),
        B_PER_MONTH("B_PerMonth"),
        C_MONTHLY_BILLED_ANNUALLY("C_MonthlyBilledAnnually")
        ;

        public String mGroupName;
        PriceCtaGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
