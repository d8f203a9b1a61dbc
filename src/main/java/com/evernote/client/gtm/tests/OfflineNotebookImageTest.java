/*
 * Chooses the illustration for a card from two experiments and the plus-tier state. The inputs are
 * its own OFFLINE_NOTEBOOKS_IMAGES group and, inside its control group, the group of
 * OfflineNotebookDialogVisual. B_DEVICES always gets one fixed drawable, while A_CONTROL picks
 * among four. A_CONTROL is the fallback group and every device is included.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.OFFLINE_NOTEBOOKS_IMAGES;

import com.evernote.client.gtm.TestGroups;
import com.obnevio.oldEverTask.R;

public class OfflineNotebookImageTest extends BaseGroupTest<OfflineNotebookImageTest
        .OfflineNotebookImageGroup> {

    public OfflineNotebookImageTest() {
        super(OFFLINE_NOTEBOOKS_IMAGES, OfflineNotebookImageGroup.class);
    }

    /**
     * Traced cases: own control plus dialog control with the plus tier disabled gives the premium
     * green image. Own control with a non-control dialog group and the plus tier enabled gives the
     * plus blue image. B_DEVICES gives vd_offline_notebook_illo whatever the other tests say.
     */
    public static int getDrawableId() {
        if (isControlGroup()) {
            if (OfflineNotebookDialogVisual.isControlGroup()) {
                return TiersNoPlusTest.disablePlusTier() ?
                        R.drawable.vd_travel_with_everything_premium_green :
                        R.drawable.vd_travel_with_everything_premium_330x147_blue;
            }
            return TiersNoPlusTest.disablePlusTier() ?
                    R.drawable.vd_travel_with_everything_plus_330_x_147_green :
                    R.drawable.vd_travel_with_everything_plus_330_x_147_blue;
        }
        return R.drawable.vd_offline_notebook_illo;
    }

    public static OfflineNotebookImageGroup getEnabledGroup() {
        return (OfflineNotebookImageGroup) TestGroups.getEnabledTestGroupNonNull(OFFLINE_NOTEBOOKS_IMAGES);
    }

    public static boolean isControlGroup() {
        return getEnabledGroup() == OfflineNotebookImageGroup.A_CONTROL;
    }

    @Override
    public OfflineNotebookImageGroup getDefaultGroup() {
        return OfflineNotebookImageGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum OfflineNotebookImageGroup implements ExperimentGroup {

        A_CONTROL("A_Control"),
        B_DEVICES("B_Devices");

        private final String mGroupName;

        OfflineNotebookImageGroup(String group) {
            mGroupName = group;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
