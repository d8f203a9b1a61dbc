package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

import logging.Logger2;

/**
 * Test for orange/grey color of upgrade icon
 */
public class UpgradeIconColorTest extends BaseGroupTest<UpgradeIconColorTest.UpgradeIconColorGroup> {

    protected static final Logger2 LOGGER = new Logger2("UpgradeIconColorTest", null);


    public UpgradeIconColorTest() {
        super(GtmExperiment.UPGRADE_ICON_COLOR, UpgradeIconColorGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Only the active account is checked; other paying accounts on the device do not exclude
        // it.
        return !isPayingCurrentAccount();
    }

    /**
     * Returns the enabled upgrade variant for the user
     */
    public static UpgradeIconColorGroup getEnabledGroup() {
        // The cast assumes the experiment's enabled group is an UpgradeIconColorGroup; a null
        // group passes through the cast unchanged.
        UpgradeIconColorGroup enabledGroup =
                (UpgradeIconColorGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.UPGRADE_ICON_COLOR);
        return enabledGroup;
    }

    /**
     * Returns true if variant is ORANGE
     */
    public static boolean isOrange() {
        // Called on the constant, so a null enabled group gives false instead of throwing.
        return UpgradeIconColorGroup.ORANGE.equals(getEnabledGroup());
    }

    @Override
    public UpgradeIconColorGroup getDefaultGroup() {
        // Devices with no enabled group see the control colour.
        return UpgradeIconColorGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Group constants
     */
    public enum UpgradeIconColorGroup implements ExperimentGroup {
        /**
         * Control group. This group should not do anything new.
         */
        CONTROL("A_Control"),
        /**
         * Selects the Variant 1 group.
         */
        ORANGE("B_Orange"),
        ;

        public String mGroupName;
        UpgradeIconColorGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
