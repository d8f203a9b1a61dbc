/*
 * Decides whether the first-note reminder message is shown, by checking whether the
 * FIRST_NOTE_REMINDER_EXPERIMENT group is SHOW_REMINDERS. CONTROL is the default group. The test
 * asks for its analytics event to be sent only once.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;

public class FirstNoteReminderTest extends BaseGroupTest<FirstNoteReminderTest.FirstNoteReminderGroup> {

    public FirstNoteReminderTest() {
        super(GtmExperiment.FIRST_NOTE_REMINDER_EXPERIMENT, FirstNoteReminderGroup.class);
    }


    /**
     * Compares enum constants by identity, so any group other than SHOW_REMINDERS, including
     * CONTROL, returns false.
     */
    public static boolean showMessage() {
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.FIRST_NOTE_REMINDER_EXPERIMENT)
                == FirstNoteReminderGroup.SHOW_REMINDERS;
    }


    @Override
    public FirstNoteReminderGroup getDefaultGroup() {
        return FirstNoteReminderGroup.CONTROL;
    }


    /**
     * Overridden to true, unlike the other tests shown here.
     */
    @Override
    public boolean sendAnalyticsEventOnlyOnce() {
        return true;
    }


    @Override
    public boolean clearTestState() {
        return false;
    }


    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }


    public enum FirstNoteReminderGroup implements ExperimentGroup {
        CONTROL("A_Control"),
        SHOW_REMINDERS("B_Reminders");

        private String mGroupName;


        FirstNoteReminderGroup(String groupName) {
            mGroupName = groupName;
        }


        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
