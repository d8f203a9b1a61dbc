/*
 * Defines the Skittle test with two groups, defaulting to A_SKITTLE_FLE and including every
 * device. It keeps no clearable state of its own.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class SkittleExperimentGroups :
        BaseGroupTest<SkittleExperimentGroups.SkittleGroup>(
                GtmExperiment.SKITTLE_EXPERIMENT_GROUPS,
                SkittleGroup::class.java
        ) {
    companion object {}

    enum class SkittleGroup(private val mGroupName: String) : ExperimentGroup {
        A_SKITTLE_FLE("A_SkittleFle"),
        B_SKITTLE_INTERACTION("B_SkittleInteraction");

        override fun getGroupName(): String = mGroupName
    }

    override fun getDefaultGroup(): SkittleGroup = SkittleGroup.A_SKITTLE_FLE

    /**
     * Returns false and clears nothing, unlike the RteSyncTest and RegAllocationTimeoutExperiment
     * overrides, which return true.
     */
    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }
}
