/*
 * Maps each REGISTRATION_REASSURE_COPY group to an optional string resource for the registration
 * flow, with C_SIGNUP_FREE as the fallback group. Inclusion follows
 * RegAllocationTimeoutTest.isExperimentsGroup.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.obnevio.oldEverTask.R;

public class RegReassureCopyTest extends BaseGroupTest<RegReassureCopyTest.RegReassureCopyGroup> {

    @Override
    public RegReassureCopyTest.RegReassureCopyGroup getDefaultGroup() {
        return RegReassureCopyGroup.C_SIGNUP_FREE;
    }

    public static String getGroupName() {
        return TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_REASSURE_COPY).getGroupName();
    }

    /**
     * A_CONTROL has no string and gives null, B_SIGNUP_LOGIN gives signup_or_login and
     * C_SIGNUP_FREE gives signup_free, so callers must check for null before looking the string
     * up.
     */
    @Nullable
    public static Integer getStringId() {
        return ((RegReassureCopyGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_REASSURE_COPY))
                .getStringId();
    }

    public RegReassureCopyTest() {
        super(GtmExperiment.REGISTRATION_REASSURE_COPY, RegReassureCopyGroup.class);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Whether a device joins is decided by the registration allocation test, not by any account
     * state read here.
     */
    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    public enum RegReassureCopyGroup implements ExperimentGroup {
        A_CONTROL("A_Control", null),
        B_SIGNUP_LOGIN("B_SignupLogin", R.string.signup_or_login),
        C_SIGNUP_FREE("C_SignupFree", R.string.signup_free);

        private String mGroupName;
        /**
         * The string id is an Integer so that A_CONTROL can hold null.
         */
        private Integer mStringId;

        RegReassureCopyGroup(String groupName, Integer stringId) {
            mGroupName = groupName;
            mStringId = stringId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public Integer getStringId() {
            return mStringId;
        }

    }
}
