/*
 * Defines a two-group experiment keyed by INK_SHARED_BUFFER_ENABLED, with OFF as the fallback
 * group and no state to clear. Callers use the static isEnabled check to decide whether the shared
 * buffer is on. Internal and beta builds skip the group lookup and always report on. Other builds
 * report on only when the group resolved by TestGroups is ON.
 */
package com.evernote.client.gtm.tests;

import static com.evernote.client.gtm.GtmExperiment.INK_SHARED_BUFFER_ENABLED;

import com.evernote.client.gtm.TestGroups;
import com.evernote.util.Global;

public class InkSharedBufferTest extends BaseGroupTest<InkSharedBufferTest.InkSharedBufferGroup> {

    public enum InkSharedBufferGroup implements ExperimentGroup {
        ON("on"),
        OFF("off");

        public String mGroupName;

        InkSharedBufferGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public InkSharedBufferTest() {
        super(INK_SHARED_BUFFER_ENABLED, InkSharedBufferGroup.class);
    }

    @Override
    public InkSharedBufferGroup getDefaultGroup() {
        return InkSharedBufferGroup.OFF;
    }

    private static OfflineNotebooksTest.OfflineNotebooksGroup getEnabledGroup() {
        return (OfflineNotebooksTest.OfflineNotebooksGroup) TestGroups.getEnabledTestGroupNonNull(INK_SHARED_BUFFER_ENABLED);
    }

    /**
     * Build type wins over assignment: an internal or beta build returns true even when the device
     * sits in OFF, and it logs that choice at debug level.
     */
    public static boolean isEnabled() {
        if (Global.features().isInternalBuild() || Global.features().isBetaBuild()) {
            LOGGER.debug("internal or beta build, shared buffer is on", null);
            return true;
        }
        return TestGroups.getEnabledTestGroupNonNull(INK_SHARED_BUFFER_ENABLED) ==
                InkSharedBufferGroup.ON;
    }

    @Override
    public boolean clearTestState() {
        // nothing to clear
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }
}
