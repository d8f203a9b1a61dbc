/*
 * Defines a two-group experiment under NOTE_CHOICE_SCREEN whose B group turns on a choice screen.
 * A_CONTROL is the fallback group, and there is no state to clear.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.NOTE_CHOICE_SCREEN;

import com.evernote.client.gtm.TestGroups;

public class NoteChoiceScreenTest extends BaseGroupTest<NoteChoiceScreenTest.NoteChoiceScreenGroup> {

    public NoteChoiceScreenTest() {
        super(NOTE_CHOICE_SCREEN, NoteChoiceScreenGroup.class);
    }

    /**
     * Only accounts below premium join the test, so premium or better accounts are left out of it
     * entirely.
     */
    @Override
    public boolean shouldIncludeDeviceInTest() {
        return !isCurrentAccountPremiumOrBetter();
    }

    @Override
    public NoteChoiceScreenGroup getDefaultGroup() {
        return NoteChoiceScreenGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        //nothing to clear
        return false;
    }

    /**
     * Resolves the group on each call and returns true only for B_CHOICE_SCREEN; the control group
     * or any other result gives false.
     */
    public static boolean showChoiceScreen() {
        return TestGroups.getEnabledTestGroupNonNull(NOTE_CHOICE_SCREEN) == NoteChoiceScreenGroup.B_CHOICE_SCREEN;
    }

    public enum NoteChoiceScreenGroup implements ExperimentGroup {
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;

        NoteChoiceScreenGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
