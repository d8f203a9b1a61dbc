/*
 * Picks the title and body string resources for a card by the group of the OFFLINE_NOTEBOOKS_COPY
 * experiment. Each group carries two title ids and two body ids. The static getters resolve the
 * enabled group through TestGroups on every call. They then ask TiersNoPlusTest whether the plus
 * tier is disabled, choosing the premium pair when it is and the regular pair otherwise. A_CONTROL
 * is the fallback group, every device is included, and there is no test state to clear.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.OFFLINE_NOTEBOOKS_COPY;

import com.evernote.client.gtm.TestGroups;
import com.obnevio.oldEverTask.R;

public class OfflineNotebookCopyTest extends BaseGroupTest<OfflineNotebookCopyTest.OfflineNotebookCopyGroup> {

    public OfflineNotebookCopyTest() {
        super(OFFLINE_NOTEBOOKS_COPY, OfflineNotebookCopyGroup.class);
    }

    public static boolean isNotebookNameGroup() {
        return getEnabledGroup() == OfflineNotebookCopyGroup.D_NOTEBOOK_NAME;
    }

    public static OfflineNotebookCopyGroup getEnabledGroup() {
        return (OfflineNotebookCopyGroup) TestGroups.getEnabledTestGroupNonNull(OFFLINE_NOTEBOOKS_COPY);
    }

    /**
     * Example: in B_SIMPLE with the plus tier disabled this returns
     * card_work_from_anywhere_body_simple_premium; with it enabled it returns
     * card_work_from_anywhere_body_simple.
     */
    public static int getBodyId() {
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getBodyCopyPremium() :
                getEnabledGroup().getBodyId();
    }

    /**
     * Makes the same choice as getBodyId, but for the title. Only A_CONTROL has a distinct premium
     * title; the other groups pass the same title resource in both slots, so their title does not
     * change with the tier.
     */
    public static int getTitleId() {
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getTitleCopyPremium() :
                getEnabledGroup().getTitleId();
    }

    @Override
    public OfflineNotebookCopyGroup getDefaultGroup() {
        return OfflineNotebookCopyGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum OfflineNotebookCopyGroup implements ExperimentGroup {

        /**
         * A_CONTROL passes the same body resource in both body slots, so its body copy stays the
         * same whatever the plus-tier state.
         */
        A_CONTROL("A_Control", R.string.card_work_from_anywhere_title,
                R.string.card_work_from_anywhere_title_premium,
                R.string.card_work_from_anywhere_body, R.string.card_work_from_anywhere_body),
        B_SIMPLE("B_Simple", R.string
                .card_work_from_anywhere_title_simple,
                R.string.card_work_from_anywhere_title_simple,
                R.string.card_work_from_anywhere_body_simple,
                R.string.card_work_from_anywhere_body_simple_premium),
        C_EMOTIONAL("C_Emotional", R.string.card_work_from_anywhere_title_emotional,
                R.string.card_work_from_anywhere_title_emotional, R.string
                .card_work_from_anywhere_body_emotional,
                R.string.card_work_from_anywhere_body_emotional_premium),
        D_NOTEBOOK_NAME("D_NotebookName", R.string
                .card_work_from_anywhere_title_notebook,
                R.string.card_work_from_anywhere_title_notebook,
                R.string.card_work_from_anywhere_body_notebook,
                R.string.card_work_from_anywhere_body_emotional_premium);

        private final String mGroupName;
        private final int mTitle;
        private final int mBody;
        private final int mTitleCopyPremium;
        private final int mBodyCopyPremium;

        /**
         * Arguments come in the order name, title, premium title, body, premium body; the fifth
         * argument is the one stored in mBodyCopyPremium.
         */
        OfflineNotebookCopyGroup(String group, int titleId, int titlePremium, int bodyId, int bodyFree) {
            mGroupName = group;
            mTitle = titleId;
            mBody = bodyId;
            mTitleCopyPremium = titlePremium;
            mBodyCopyPremium = bodyFree;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleId() {
            return mTitle;
        }

        public int getBodyId() {
            return mBody;
        }

        public int getTitleCopyPremium() {
            return mTitleCopyPremium;
        }

        public int getBodyCopyPremium() {
            return mBodyCopyPremium;
        }
    }
}
