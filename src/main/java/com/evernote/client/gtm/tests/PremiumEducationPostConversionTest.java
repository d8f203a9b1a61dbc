/*
 * Defines a two-group experiment under PREMIUM_EDUCATION_POST_CONVERSION whose B group turns on
 * premium education, with A_CONTROL as the fallback group. Its showPremiumEducation result also
 * decides who joins PremiumEducationReminderTest.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.PREMIUM_EDUCATION_POST_CONVERSION;

import com.evernote.client.gtm.TestGroups;

public class PremiumEducationPostConversionTest extends BaseGroupTest<PremiumEducationPostConversionTest
        .PremiumEducationPostConversionGroup> {

    public PremiumEducationPostConversionTest() {
        super(PREMIUM_EDUCATION_POST_CONVERSION, PremiumEducationPostConversionTest.PremiumEducationPostConversionGroup.class);
}

    /**
     * Resolves the enabled group on each call and returns true only for B_PREMIUM_EDUCATION.
     * PremiumEducationReminderTest uses this as its inclusion check, so moving devices out of
     * group B also drops them from that test.
     */
    public static boolean showPremiumEducation() {
        return TestGroups.getEnabledTestGroupNonNull(PREMIUM_EDUCATION_POST_CONVERSION) ==
                PremiumEducationPostConversionTest.PremiumEducationPostConversionGroup.B_PREMIUM_EDUCATION;
    }

    @Override
    public PremiumEducationPostConversionGroup getDefaultGroup() {
        return PremiumEducationPostConversionTest.PremiumEducationPostConversionGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum PremiumEducationPostConversionGroup implements ExperimentGroup {

        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION("B_PremiumEducation");

        private final String mGroupName;

        PremiumEducationPostConversionGroup(String group) {
            mGroupName = group;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }
}
