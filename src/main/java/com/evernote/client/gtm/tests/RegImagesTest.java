/*
 * Maps each REGISTRATION_IMAGES group to an optional illustration for the registration flow, with
 * D_OBJECTS_1 as the fallback group. A device joins only when RegVisualCleanupTest shows the
 * visual change and RegAllocationTimeoutTest.isExperimentsGroup holds.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.obnevio.oldEverTask.R;

public class RegImagesTest extends BaseGroupTest<RegImagesTest.RegImagesGroup> {

    @Override
    public RegImagesTest.RegImagesGroup getDefaultGroup() {
        return RegImagesGroup.D_OBJECTS_1;
    }

    public static boolean isControlGroup() {
        return true;
    }

    /**
     * Reports the name of the enabled group; for example, D_Objects1 when the fallback group
     * applies.
     */
    public static String getGroupName() {
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_IMAGES).getGroupName();
    }

    /**
     * Returns null for A_CONTROL, which has no image, so callers must handle a null drawable id;
     * every other group yields its resource.
     */
    @DrawableRes
    @Nullable
    public static Integer getImageDrawableId() {
        return ((RegImagesGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_IMAGES)).getDrawableId();
    }

    public RegImagesTest() {
        super(GtmExperiment.REGISTRATION_IMAGES, RegImagesGroup.class);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegVisualCleanupTest.showVisualChange() && RegAllocationTimeoutTest.isExperimentsGroup();
    }

    /**
     * The drawable id is an Integer rather than an int so that A_CONTROL can carry null.
     */
    public enum RegImagesGroup implements ExperimentGroup {
        A_CONTROL("A_Control", null),
        B_WOMAN("B_Woman", R.drawable.auth_illustration_collect),
        C_MAN("C_Man", R.drawable.auth_illustration_take),
        D_OBJECTS_1("D_Objects1", R.drawable.auth_illustration_objects),
        E_OBJECTS_2("E_Objects2", R.drawable.auth_illustration_objectscapture);

        private String mGroupName;
        private Integer mDrawableId;

        RegImagesGroup(String name, Integer drawableId) {
            mGroupName = name;
            mDrawableId = drawableId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public Integer getDrawableId() {
            return mDrawableId;
        }

    }
}
