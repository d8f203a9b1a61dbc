package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class SkittleExperimentGroups :
        BaseGroupTest<SkittleExperimentGroups.SkittleGroup>(
                GtmExperiment.SKITTLE_EXPERIMENT_GROUPS,
                SkittleGroup::class.java
        ) {
    companion object {}

    /**
     * Group names are the strings matched against the configured group name.
     */
    enum class SkittleGroup(override val groupName: String) : TestGroup {
        A_SKITTLE_FLE("A_SkittleFle"),
        B_SKITTLE_INTERACTION("B_SkittleInteraction")
    }

    override val defaultGroup: SkittleGroup
        get() = SkittleGroup.A_SKITTLE_FLE

    /**
     * Reports false, as no state is cleared for this test.
     */
    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }
}
