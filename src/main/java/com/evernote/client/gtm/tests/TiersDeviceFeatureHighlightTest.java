/*
 * Defines the tiers device-feature-highlight experiment, with a control group and a device-focus
 * variant. Whether a device is included depends on another experiment, TiersVisualChangesTest, and
 * showDeviceFeatureHighlight compares the enabled group by identity with B_DEVICE_FOCUS.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

/**
 * See if showing different feature highlight copy help purchases.
 */
public class TiersDeviceFeatureHighlightTest extends BaseGroupTest<TiersDeviceFeatureHighlightTest.DeviceFeatureHighlightGroup> {

    public TiersDeviceFeatureHighlightTest() {
        super(GtmExperiment.TIERS_DEVICE_FEATURE_HIGHLIGHT, DeviceFeatureHighlightGroup.class);
    }

    public static boolean showDeviceFeatureHighlight() {
        // Enum constants are singletons, so == is a correct comparison; any group other than
        // B_DEVICE_FOCUS, including A_CONTROL, gives false.
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.TIERS_DEVICE_FEATURE_HIGHLIGHT)  == DeviceFeatureHighlightGroup.B_DEVICE_FOCUS;
    }

    /**
     * Deciding inclusion queries the enabled group of TIERS_VISUAL_CHANGES through TestGroups, so
     * membership here follows that experiment's assignment.
     */
    @Override
    public boolean shouldIncludeDeviceInTest() {
        // only include folks who are in the clean or no-tracks upsell groups
        return TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks();
    }


    @Override
    public DeviceFeatureHighlightGroup getDefaultGroup() {
        return DeviceFeatureHighlightGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum DeviceFeatureHighlightGroup implements ExperimentGroup {
        A_CONTROL("A_Control"),
        B_DEVICE_FOCUS("B_DeviceFocus")
        ;

        public String mGroupName;
        DeviceFeatureHighlightGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
