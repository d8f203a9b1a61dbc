/*
 * Defines the tiers visual-changes experiment for the upsell screens, with three groups and every
 * device included. The showUpsellsClean result also gates inclusion in
 * TiersDeviceFeatureHighlightTest and TiersSingleViewTransitionTest, so changes here alter who
 * enters those tests.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

/**
 * Various improvements to all three upsell experiences
 */
public class TiersVisualChangesTest extends BaseGroupTest<TiersVisualChangesTest.VisualChangesGroup> {

    public TiersVisualChangesTest() {
        super(GtmExperiment.TIERS_VISUAL_CHANGES, VisualChangesGroup.class);
    }

    public static boolean showUpsellsClean() {
        // True only when the enabled group is B_UPSELLS_CLEAN; A_CONTROL and C_UPSELLS_NO_TRACKS
        // both give false.
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_VISUAL_CHANGES)  == VisualChangesGroup.B_UPSELLS_CLEAN;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public VisualChangesGroup getDefaultGroup() {
        // Also the group returned by groupNameToGroup for empty or unmatched names.
        return VisualChangesGroup.A_CONTROL;
    }

    public static boolean showUpsellsNoTracks() {
        return false;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum VisualChangesGroup implements ExperimentGroup {

        A_CONTROL("A_Control"),
        B_UPSELLS_CLEAN("B_UpsellsClean"),
        C_UPSELLS_NO_TRACKS("C_UpsellsNoTracks"),
        ;

        public String mGroupName;
        VisualChangesGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
