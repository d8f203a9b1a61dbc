/*
 * Defines the HVA carousel experiment for devices whose userFirstLanding preference is set, with
 * A_CONTROL as the default group.
 */
package com.evernote.client.gtm.tests

import com.evernote.PreferenceRegistry
import com.evernote.client.gtm.GtmExperiment

class HvaCarouselExperiment :
    BaseGroupTest<HvaCarouselExperiment.HvaCarouselGroup>(
        GtmExperiment.HVA_CAROUSEL,
        HvaCarouselGroup::class.java
    ) {

    /**
     * Unlike the other experiments here, clearing removes the stored carousel position and reports
     * true.
     */
    override fun clearTestState(): Boolean {
        PreferenceRegistry.hvaCarouselPosition.clear()
        return true
    }

    /**
     * The preference is read on each inclusion check, so eligibility can change between lookups.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return PreferenceRegistry.userFirstLanding.value()
    }

    override fun getDefaultGroup(): HvaCarouselGroup {
        return HvaCarouselGroup.A_CONTROL
    }

    enum class HvaCarouselGroup(private val group: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_HVA_CAROUSEL("B_HvaCarousel");

        override fun getGroupName(): String {
            return group
        }
    }

    companion object {

    }
}
