package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

import logging.Logger2;

/**
 * Tests filling in an upsell space in top of the navigation drawer
 */
public class UpgradeInTopDrawerTest extends BaseGroupTest<UpgradeInTopDrawerTest.UpgradeInTopDrawerGroup> {

    protected static final Logger2 LOGGER = new Logger2("UpgradeInTopDrawerTest", null);

    public UpgradeInTopDrawerTest() {
        super(GtmExperiment.UPGRADE_IN_TOP_DRAWER, UpgradeInTopDrawerGroup.class);
    }

    /**
     * Returns the enabled upgrade variant for the user
     */
    private static UpgradeInTopDrawerGroup getEnabledGroup() {
        // The cast assumes the experiment's enabled group is an UpgradeInTopDrawerGroup.
        UpgradeInTopDrawerGroup enabledGroup =
                (UpgradeInTopDrawerGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.UPGRADE_IN_TOP_DRAWER);
        return enabledGroup;
    }

    /**
     * Should we show the upgrade spot in the top of the drawer
     */
    public static boolean showUpgradeInTopDrawer() {
        // Identity comparison; a null enabled group reads as false, so the spot is hidden.
        return UpgradeInTopDrawerGroup.SHOW == getEnabledGroup();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Unlike the icon-colour test, any paying account on the device excludes it, not just the
        // active one.
        return !hasPayingAccount();
    }

    @Override
    public UpgradeInTopDrawerGroup getDefaultGroup() {
        return UpgradeInTopDrawerGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        // Nothing is stored for this test, so there is never state to clear.
        return false;
    }


    /**
     * Group constants
     */
    public enum UpgradeInTopDrawerGroup implements ExperimentGroup {
        /**
         * Control group. This group should not do anything new.
         */
        CONTROL("A_Control"),
        /**
         * Selects the Variant 1 group.
         */
        SHOW("B_Icon"),
        ;

        public String mGroupName;
        UpgradeInTopDrawerGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
