/*
 * Assigns a device to one of three registration groups by a local random draw and stores the
 * result in a preference, so later calls return the same group. It logs the allocation to the
 * tracker either only once or again after 24 hours. getEnabledTestGroup first honours a non-empty
 * override group, then reads or creates the stored group. It then decides on logging from a
 * timestamp kept per experiment id. clearTestState wipes the stored group, so the next call draws
 * again.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.PreferenceRegistry.registrationAllocationGroup;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.GtmExperiment;
import com.evernote.client.tracker.Tracker2;
import com.evernote.util.TimeUtils;

import java.util.Random;

public class RegAllocationTimeoutTest extends BaseGroupTest<RegAllocationTimeoutTest
        .RegAllocationTimeoutGroup> {

    public RegAllocationTimeoutTest() {
        super(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutGroup.class);
    }

    @Override
    public RegAllocationTimeoutTest.RegAllocationTimeoutGroup getDefaultGroup() {
        return RegAllocationTimeoutGroup.A_CONTROL;
    }

    @Nullable
    @Override
    public RegAllocationTimeoutGroup getEnabledTestGroup(boolean withOverride) {
        if (withOverride) {
            String override = getOverrideGroup();
            if (!TextUtils.isEmpty(override)) {
                LOGGER.debug("getEnabledTestGroup - using an overridden test group", null);
                return groupNameToGroup(override);
            }
        }

        RegAllocationTimeoutGroup enableGroup;

        // the stored group is reused, so the user always gets the group that was assigned first
        if (registrationAllocationGroup.get().isEmpty()) {
            // The bucket is uniform over 1 to 100. Values 1 to 5 give A_CONTROL (5%), 6 to 10 give
            // B_TIMEOUT_ONLY (5%), and 11 to 100 give C_EXPERIMENTS (90%); for example, a draw of
            // 7 lands in B.
            int bucket = new Random().nextInt(100) + 1;
            if (bucket <= 5) {
                enableGroup = RegAllocationTimeoutGroup.A_CONTROL;
            } else if (bucket <= 10) {
                enableGroup = RegAllocationTimeoutGroup.B_TIMEOUT_ONLY;
            } else {
                enableGroup = RegAllocationTimeoutGroup.C_EXPERIMENTS;
            }
            // Storing the group name means the draw happens only while no value is stored; later
            // calls turn the name back into a constant with groupNameToGroup.
            registrationAllocationGroup.set(enableGroup.getGroupName());
        } else {
            enableGroup = groupNameToGroup(registrationAllocationGroup.get());
        }

        GtmExperiment id = getTestId();
        // A timestamp of 0, the default when none is saved, means the allocation has never been
        // logged.
        long last = com.evernote.AppPreferences.getLongValue("FirebaseRemoteConfigFile", id.getId() + "_AllocationEventTimeStamp", 0L);
        // an allocation already logged is not logged again if the test sends the event only once,
        // otherwise it is logged again after 24 hours
        boolean logAllocation = last > 0 && id.getBaseTest().sendAnalyticsEventOnlyOnce() ? false :
                TimeUtils.hasExpired(last, TimeUtils.hoursToMillis(24));

        // Logging writes the current time as the new timestamp, so the next check measures the
        // 24-hour window from this event.
        if (logAllocation) {
            Tracker2.trackEvent("split_test", id.getSplitTestAction(), enableGroup.getGroupName());
            AppPreferences.writeLong("FirebaseRemoteConfigFile",
                    GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT.getId() + "_AllocationEventTimeStamp", System.currentTimeMillis());
        }
        return enableGroup;
    }

    public static boolean isControlGroup() {
        return true;
    }

    static boolean isExperimentsGroup() {
        return true;
    }

    public static RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup getEnabledGroup() {
        return (RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup) TestGroups.getEnabledTestGroupNonNull(GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT);
    }

    @Override
    public boolean clearTestState() {
        // Removing the stored group name makes the next getEnabledTestGroup call draw a new
        // bucket; returning true reports that state was cleared.
        registrationAllocationGroup.clear();
        return true;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum RegAllocationTimeoutGroup implements ExperimentGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT_ONLY("B_TimeoutOnly"),
        C_EXPERIMENTS("C_Experiments");

        private String mGroupName;

        RegAllocationTimeoutGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }
}
