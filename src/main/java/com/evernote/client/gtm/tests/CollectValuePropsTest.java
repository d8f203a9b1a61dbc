/*
 * Supplies the title and body string resources for a collect card, based on which group of the
 * COLLECT_VALUE_PROPS experiment is enabled. Each group constant carries its own pair of resource
 * ids. The two static getters look up the enabled group each time they are called and read one id
 * from it.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.StringRes;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.obnevio.oldEverTask.R;

public class CollectValuePropsTest extends BaseGroupTest<CollectValuePropsTest.CollectValuePropsGroup> {

    public CollectValuePropsTest() {
        super(GtmExperiment.COLLECT_VALUE_PROPS, CollectValuePropsGroup.class);
    }


    /**
     * Example: group C_COLLECT_COLLECT returns card_collect_title, the same title as group A.
     */
    public static int getTitleResId() {
        return ((CollectValuePropsGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.COLLECT_VALUE_PROPS)).getTitleResId();
    }


    /**
     * Groups B, C and D all return collect_card_description; only group A uses card_collect_body.
     */
    public static int getBodyResId() {
        return ((CollectValuePropsGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.COLLECT_VALUE_PROPS)).getBodyResId();
    }


    /**
     * Group A is the fallback and shows the card_collect_title / card_collect_body pair.
     */
    @Override
    public CollectValuePropsGroup getDefaultGroup() {
        return CollectValuePropsGroup.A_COLLECT_SAVE;
    }


    @Override
    public boolean clearTestState() {
        return false;
    }


    @Override
    public boolean shouldIncludeDeviceInTest() {
        return false;
    }


    /**
     * The getters here are called by the static methods above; the group name string is what
     * getGroupName returns.
     */
    public enum CollectValuePropsGroup implements ExperimentGroup {
        A_COLLECT_SAVE("A_CollectSave", R.string.card_collect_title, R.string.card_collect_body),
        B_SAVE_COLLECT("B_SaveCollect", R.string.collect_save_text_photos, R.string.collect_card_description),
        C_COLLECT_COLLECT("C_CollectCollect", R.string.card_collect_title, R.string.collect_card_description),
        D_FIND_COLLECT("D_FindCollect", R.string.collect_find_photos, R.string.collect_card_description);

        private final String mGroupName;
        private final int mTitleResId;
        private final int mBodyResId;


        CollectValuePropsGroup(String groupName, @StringRes int titleResId, @StringRes int bodyResId) {
            mGroupName = groupName;
            mTitleResId = titleResId;
            mBodyResId = bodyResId;
        }


        @Override
        public String getGroupName() {
            return mGroupName;
        }


        public int getTitleResId() {
            return mTitleResId;
        }


        public int getBodyResId() {
            return mBodyResId;
        }
    }
}
