/*
 * Defines a two-group experiment under QUOTA_CHOICE_SCREEN whose B group turns on a choice screen.
 * A_CONTROL is the fallback group, and there is no state to clear.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.QUOTA_CHOICE_SCREEN;

import com.evernote.client.gtm.TestGroups;

public class QuotaChoiceScreenTest extends BaseGroupTest<QuotaChoiceScreenTest.QuotaChoiceScreenGroup> {

    public QuotaChoiceScreenTest() {
        super(QUOTA_CHOICE_SCREEN, QuotaChoiceScreenGroup.class);
    }

    /**
     * Accounts that are premium or better are kept out of the test; only lower tiers take part.
     */
    @Override
    public boolean shouldIncludeDeviceInTest() {
        return !isCurrentAccountPremiumOrBetter();
    }

    @Override
    public QuotaChoiceScreenGroup getDefaultGroup() {
        return QuotaChoiceScreenGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        //nothing to clear
        return false;
    }

    /**
     * Resolves the group on each call; only B_CHOICE_SCREEN gives true.
     */
    public static boolean showChoiceScreen() {
        return TestGroups.getEnabledTestGroupNonNull(QUOTA_CHOICE_SCREEN) == QuotaChoiceScreenGroup.B_CHOICE_SCREEN;
    }

    public enum QuotaChoiceScreenGroup implements ExperimentGroup {
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;

        QuotaChoiceScreenGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
