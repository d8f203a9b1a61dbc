/*
 * Defines the registration value-prop copy experiment, whose four groups each pair a group name
 * with a string resource for the landing screen's explanation text. Devices join only when
 * RegAllocationTimeoutTest.isExperimentsGroup() is true. The static helpers ask TestGroups for the
 * enabled group, then read either its string resource or its name.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.obnevio.oldEverTask.R;

/**
 * This is a test to see the effects of showing different copy on the landing screen.
 */
public class RegValuePropCopyTest extends BaseGroupTest<RegValuePropCopyTest.ValuePropCopyGroup> {

    public RegValuePropCopyTest() {
        // Passing the enum class lets BaseGroupTest collect all four constants in declaration
        // order; getEnabledTestGroup checks them in that order and returns the first one
        // TestGroups reports as enabled.
        super(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY, ValuePropCopyGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    /**
     * BaseGroupTest.groupNameToGroup also falls back to this value, so an empty or unmatched name
     * such as "Z_Unknown" resolves to B_COLLECT.
     */
    @Override
    public ValuePropCopyGroup getDefaultGroup() {
        // don't choose control here
        return ValuePropCopyGroup.B_COLLECT;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Returns the string id for the value prop string
     */
    public static int getStringId() {
        // The cast assumes the group returned for REGISTRATION_VALUE_PROPS_COPY is a
        // ValuePropCopyGroup; any other ExperimentGroup type throws ClassCastException here.
        ValuePropCopyGroup enabledGroup =
                (ValuePropCopyGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY);
        return enabledGroup.getStringId();
    }

    /**
     * Returns the name of the group
     */
    public static String getGroupName() {
        ExperimentGroup enabledGroup = TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_VALUE_PROPS_COPY);
        return enabledGroup.getGroupName();
    }

    public enum ValuePropCopyGroup implements ExperimentGroup {
        A_CONTROL("A_Control", R.string.landing_animated_explanation),
        B_COLLECT("B_Collect", R.string.landing_animated_explanation_collect),
        C_TAKE_NOTES("C_TakeNotes", R.string.landing_animated_explanation_take),
        D_CAPTURE_ACCESS("D_CaptureAccess", R.string.landing_animated_explanation_capture);

        private String mGroupName;
        private int mStringId;

        ValuePropCopyGroup(@NonNull String groupName, @StringRes Integer stringId) {
            mGroupName = groupName;
            mStringId = stringId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        @StringRes
        public int getStringId() {
            return mStringId;
        }

    }

}
