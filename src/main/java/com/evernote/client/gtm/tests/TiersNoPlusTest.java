package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.GtmExperiment;

/**
 * This is a test to see the effects of removing the plus tier from the displayed price tiers.
 */
public class TiersNoPlusTest extends BaseGroupTest<TiersNoPlusTest.NoPlusGroup> {

    public TiersNoPlusTest() {
        super(GtmExperiment.TIERS_NO_PLUS, NoPlusGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // only include folks who do not have paying account
        return !isPayingCurrentAccount();
    }

    @Override
    public NoPlusGroup getDefaultGroup() {
        return NoPlusGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        // Nothing is stored for this test, so there is never state to clear.
        return false;
    }

    /**
     * Should the user see three tiers, or only two
     */
    public static boolean disablePlusTier() {
        // Always false, so all three tiers are shown whatever group the device is in.
        return false;
    }

    public enum NoPlusGroup implements ExperimentGroup {
        A_CONTROL("A_Control"),
        B_NO_PLUS("B_NoPlus"),
        ;

        public String mGroupName;

        NoPlusGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
