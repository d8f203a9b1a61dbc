/*
 * Defines a test for the second RTE sync with a control group and a variant. Every device is
 * included, and clearing its state does nothing beyond returning true.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class RteSyncTest : BaseGroupTest<RteSyncTest.RteSyncGroup>(
        GtmExperiment.RTE_SYNC_V2,
        RteSyncGroup::class.java
) {
    enum class RteSyncGroup(private val mGroupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_RTESYNC_2("B_RteSync_2");

        override fun getGroupName(): String = mGroupName
    }

    /**
     * The variant B_RTESYNC_2, not A_CONTROL, is the default group.
     */
    override fun getDefaultGroup(): RteSyncGroup = RteSyncGroup.B_RTESYNC_2

    override fun clearTestState(): Boolean {
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    companion object
}
