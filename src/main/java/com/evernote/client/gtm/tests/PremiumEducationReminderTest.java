/*
 * Defines a two-group experiment under PREMIUM_EDUCATION_REMINDER that decides whether a reminder
 * is shown. It is layered on the post-conversion premium education test, with A_CONTROL as the
 * fallback group and nothing to clear.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.PREMIUM_EDUCATION_REMINDER;

import com.evernote.client.gtm.TestGroups;

public class PremiumEducationReminderTest extends BaseGroupTest<PremiumEducationReminderTest
        .PremiumEducationReminderGroup> {

    public PremiumEducationReminderTest() {
        super(PREMIUM_EDUCATION_REMINDER, PremiumEducationReminderTest.PremiumEducationReminderGroup.class);
    }

    /**
     * Returns true only when the enabled group is B_PREMIUM_EDUCATION_REMINDER.
     */
    public static boolean showReminder() {
        return TestGroups.getEnabledTestGroupNonNull(PREMIUM_EDUCATION_REMINDER) ==
                PremiumEducationReminderTest.PremiumEducationReminderGroup
                        .B_PREMIUM_EDUCATION_REMINDER;
    }

    /**
     * Only devices already in the B group of PremiumEducationPostConversionTest take part, so this
     * test runs only among users who receive premium education.
     */
    @Override
    public boolean shouldIncludeDeviceInTest() {
        return PremiumEducationPostConversionTest.showPremiumEducation();
    }

    @Override
    public PremiumEducationReminderGroup getDefaultGroup() {
        return PremiumEducationReminderTest.PremiumEducationReminderGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum PremiumEducationReminderGroup implements ExperimentGroup {

        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION_REMINDER("B_PremiumEducationReminder");

        private final String mGroupName;

        PremiumEducationReminderGroup(String group) {
            mGroupName = group;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }
}
