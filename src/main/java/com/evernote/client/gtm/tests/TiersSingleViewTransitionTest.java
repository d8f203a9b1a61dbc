package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

/**
 * Should we animate the transition from one single tier to the next in the portrait detail fragment
 */
public class TiersSingleViewTransitionTest extends BaseGroupTest<TiersSingleViewTransitionTest.SingleViewTransitionGroup> {

    public TiersSingleViewTransitionTest() {
        super(GtmExperiment.TIERS_SINGLE_VIEW_TRANSITION, SingleViewTransitionGroup.class);
    }

    public static boolean doTransitionAnimation() {
        // Identity comparison on the enum; a null enabled group reads as false, so no animation.
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_SINGLE_VIEW_TRANSITION)  == SingleViewTransitionGroup.B_TRANSITION_ANIMATION;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // only include folks who are in the clean or no-tracks upsell groups
        return TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks();
    }


    @Override
    public SingleViewTransitionGroup getDefaultGroup() {
        return SingleViewTransitionGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        // Nothing is stored for this test, so there is never state to clear.
        return false;
    }

    public enum SingleViewTransitionGroup implements ExperimentGroup {
        A_CONTROL("A_Control"),
        B_TRANSITION_ANIMATION("B_TransitionAnimation")
        ;

        public String mGroupName;
        SingleViewTransitionGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
