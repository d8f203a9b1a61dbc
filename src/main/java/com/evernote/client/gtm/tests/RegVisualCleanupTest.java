/*
 * Declares the experiment for the first registration screen's visual cleanup, with a control group
 * and one cleanup variant. Devices are included only when
 * RegAllocationTimeoutTest.isExperimentsGroup() is true, and getGroupName reports the enabled
 * group's name through TestGroups.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

/**
 * See if we should modify the 1st registration screen.
 */
public class RegVisualCleanupTest extends BaseGroupTest<RegVisualCleanupTest.VisualCleanupGroup> {

    public RegVisualCleanupTest() {
        super(GtmExperiment.REGISTRATION_VISUAL_CLEANUP, VisualCleanupGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public VisualCleanupGroup getDefaultGroup() {
        // Serves both as the TestSpec default and as BaseGroupTest's fallback when an override or
        // lookup name matches no constant.
        return VisualCleanupGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Show clean visual change
     */
    public static boolean showVisualChange() {
        return true;
    }

    /**
     * Returns the name of the group
     */
    public static String getGroupName() {
        ExperimentGroup enabledGroup = TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_VISUAL_CLEANUP);
        return enabledGroup.getGroupName();
    }

    public enum VisualCleanupGroup implements ExperimentGroup {
        /**
         * These strings are matched with case-sensitive equals in groupNameToGroup, so a stored
         * override must spell "A_Control" or "B_VisualCleanup" exactly.
         */
        A_CONTROL("A_Control"),
        B_VISUAL_CLEANUP("B_VisualCleanup"),
        ;

        private String mGroupName;

        VisualCleanupGroup(@NonNull String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
