/*
 * Maps each group of the OFFLINE_NOTEBOOKS_DIALOG_VISUAL experiment to a layout resource, so the
 * dialog layout used depends on the enabled group. The static getters resolve the group through
 * TestGroups on every call. A_CONTROL is the fallback group, and OfflineNotebookImageTest reads
 * isControlGroup to pick its artwork.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.OFFLINE_NOTEBOOKS_DIALOG_VISUAL;

import com.evernote.client.gtm.TestGroups;
import com.obnevio.oldEverTask.R;

public class OfflineNotebookDialogVisual extends BaseGroupTest<OfflineNotebookDialogVisual.OfflineNotebookDialogGroup> {

    public OfflineNotebookDialogVisual() {
        super(OFFLINE_NOTEBOOKS_DIALOG_VISUAL, OfflineNotebookDialogGroup.class);
    }

    /**
     * Returns the layout id of the enabled group; for example, B_SYSTEM gives
     * large_message_card_centered_system_dialog.
     */
    public static int getLayoutId() {
        return getEnabledGroup().getLayout();
    }

    public static OfflineNotebookDialogGroup getEnabledGroup() {
        return (OfflineNotebookDialogGroup) TestGroups.getEnabledTestGroupNonNull(OFFLINE_NOTEBOOKS_DIALOG_VISUAL);
    }

    public static boolean isControlGroup() {
        return getEnabledGroup() == OfflineNotebookDialogGroup.A_CONTROL;
    }

    @Override
    public OfflineNotebookDialogGroup getDefaultGroup() {
        return OfflineNotebookDialogGroup.A_CONTROL;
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
     * Each constant pairs a group name with one layout resource; A_CONTROL uses the plain centered
     * card layout.
     */
    public enum OfflineNotebookDialogGroup implements ExperimentGroup {

        A_CONTROL("A_Control", R.layout.large_message_card_centered),
        B_SYSTEM("B_System",
                R.layout.large_message_card_centered_system_dialog),
        C_VISUAL("C_Visual", R
                .layout.large_message_card_centered_custom_dialog);

        private final String mGroupName;
        private final int mLayout;

        OfflineNotebookDialogGroup(String group, int layout) {
            mGroupName = group;
            mLayout = layout;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getLayout() {
            return mLayout;
        }
    }
}
