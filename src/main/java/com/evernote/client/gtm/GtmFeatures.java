/*
 * Declares features gated by GTM experiments and decides whether each is on. Each Feature2
 * constant pairs a GtmExperiment with a default string and the value that counts as enabled.
 * isEnabled asks TestGroups for the result, and it marks the matching SplitTestStore entry as
 * accessed when the result differs from the default on a non-Firebase test.
 */
package com.evernote.client.gtm;

import com.evernote.client.gtm.tests.RteSyncTest;

public class GtmFeatures {
    protected final static logging.Logger2 logger = new logging.Logger2(GtmFeatures.class.getSimpleName(), null);

    public enum Feature2 {

        CUSTOM_FONTS        (GtmExperiment.FEATURE_CUSTOM_FONTS, Boolean.TRUE.toString()),
        COMMON_EDITOR       (GtmExperiment.FEATURE_CE, Boolean.TRUE.toString()),
        APP_INDEXING        (GtmExperiment.FEATURE_APP_INDEX, Boolean.TRUE.toString()),
        DYNAMIC_FOREGROUND_SYNC(GtmExperiment.DYNAMIC_FOREGROUND_SYNC_ENABLED, Boolean.TRUE.toString()),
        TEALIUM_ENABLED        (GtmExperiment.TEALIUM_ENABLED, Boolean.TRUE.toString()),
        /**
         * This feature is on only when the group value equals the RteSyncTest B group name. As a
         * Firebase test, it skips enrollment recording in isEnabled.
         */
        RTE_SYNC_V2         (GtmExperiment.RTE_SYNC_V2, Boolean.FALSE.toString(), RteSyncTest.RteSyncGroup.B_RTESYNC_2.getGroupName(), true),
        PLUS_TIER           (GtmExperiment.PLUS_ENABLED, Boolean.FALSE.toString());

        protected GtmExperiment mId;
        protected String mDefault;
        protected String mEnabledValue;
        protected boolean mIsFirebaseTest;

        Feature2(GtmExperiment id, String defaultValue) {
            mId = id;
            mDefault = defaultValue;
            mEnabledValue = Boolean.TRUE.toString();
            mIsFirebaseTest = false;
        }

        Feature2(GtmExperiment id, String defaultValue, String enabledValue, boolean isFirebaseTest){
            mId = id;
            mDefault = defaultValue;
            mEnabledValue = enabledValue;
            mIsFirebaseTest = isFirebaseTest;
        }

        /**
         * Changes only the default to false. A later isEnabled uses it both as the TestGroups
         * fallback and as the baseline for deciding whether to record enrollment.
         */
        public void disable() {
            mDefault = Boolean.FALSE.toString();
        }

        public String getDefault(){
            return mDefault;
        }

        public GtmExperiment getId(){
            return mId;
        }


        //This is the method for checking the experiment status of features.
        public boolean isEnabled() {
            boolean enabled = TestGroups.isGroupEnabled(mId, mEnabledValue, getDefault(), false);
            logger.debug("isEnabled(): " + mId + "/" + enabled, null);

            //By accessing the entry, the enrollment is recorded
            if(!mIsFirebaseTest && !Boolean.toString(enabled).equals(getDefault()))
            {
                // Enrollment is recorded only when the result departs from the default. For
                // PLUS_TIER, whose default is false, an enabled result gives the string true,
                // which differs, so the entry is accessed and reported.
                SplitTestManager splitTestManager = SplitTestManager.getSplitTest();
                try {
                    SplitTestStore store = splitTestManager.valueStore;
                    String key = mId.toString();
                    try {
                        store.accessEntry(key, true);
                    } catch (Exception e) {
                        SplitTestStore.logger.error("trackEntryAccessToAnalytics - exception thrown: ", e);
                    }
                } catch (Exception e) {
                    SplitTestManager.LOG.error("trackEntryAccessToAnalytics - exception thrown: ", e);
                }
            }

            return enabled;
        }

    }
}
