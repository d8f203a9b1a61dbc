/*
 * Defines a four-group experiment under OFFLINE_NOTEBOOKS whose static predicates tell callers
 * where, if anywhere, offline notebooks should be surfaced. Each predicate resolves the enabled
 * group through TestGroups on every call and compares it with one constant. The empty-state and
 * after-creation checks also require an account that is not paying; the create-dialog check does
 * not. CONTROL is the fallback group.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.OFFLINE_NOTEBOOKS;

import com.evernote.Evernote;
import com.evernote.client.gtm.TestGroups;

import logging.Logger2;

/**
 * Offline Notebook experiment group.
 */

public class OfflineNotebooksTest extends BaseGroupTest<OfflineNotebooksTest.OfflineNotebooksGroup> {
    protected static final Logger2 LOGGER = new Logger2("OfflineNotebooksTest", null);

    private static final boolean DEBUG = !Evernote.isPublicBuild();

    public OfflineNotebooksTest() {
        super(OFFLINE_NOTEBOOKS, OfflineNotebooksGroup.class);
    }

    public static boolean isControl() {
        return OfflineNotebooksGroup.CONTROL.equals(getEnabledGroup());
    }

    /**
     * Returns true for ON_CREATE_DIALOG whatever the account type, unlike the two checks below it.
     */
    public static boolean isShowOnCreateDialog() {
        boolean showOnCreateDialog = OfflineNotebooksGroup.ON_CREATE_DIALOG.equals(getEnabledGroup());
        return showOnCreateDialog;
    }

    /**
     * A paying account in ON_EMPTY_STATE still gets false, because the group match alone is not
     * enough here.
     */
    public static boolean isShowOnEmptyState() {
        boolean onEmptyState = OfflineNotebooksGroup.ON_EMPTY_STATE.equals(getEnabledGroup()) &&
                !hasPayingAccount();
        return onEmptyState;
    }

    public static boolean isPromptAfterCreation() {
        boolean showPrompt = OfflineNotebooksGroup.PROMPT_AFTER_CREATION.equals(getEnabledGroup())
                && !hasPayingAccount();
        return showPrompt;
    }

    private static OfflineNotebooksGroup getEnabledGroup() {
        return (OfflineNotebooksGroup) TestGroups.getEnabledTestGroupNonNull(OFFLINE_NOTEBOOKS);
    }

    @Override
    public OfflineNotebooksGroup getDefaultGroup() {
        return OfflineNotebooksGroup.CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Each group name carries a letter prefix from A to D; CONTROL maps to A_control_holdout.
     */
    public enum OfflineNotebooksGroup implements ExperimentGroup {
        CONTROL("A_control_holdout"),
        ON_CREATE_DIALOG("B_create_dialog"),
        ON_EMPTY_STATE("C_empty_state"),
        PROMPT_AFTER_CREATION("D_after_creation"),
        ;

        public String mGroupName;

        OfflineNotebooksGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
