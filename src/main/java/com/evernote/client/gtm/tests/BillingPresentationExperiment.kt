package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class BillingPresentationExperiment :
    BaseGroupTest<BillingPresentationExperiment.BillingPresentationGroup>(
        GtmExperiment.BILLING_PRESENTATION,
        BillingPresentationGroup::class.java
    ) {

    override fun shouldIncludeDeviceInTest(): Boolean {
        // Nested gating: this test applies only to devices already in the free trial B group.
        return FreeTrialGlobalExperiment.isFreeTrialEnabled // only include users in the free trial global experiment
    }

    override fun getDefaultGroup(): BillingPresentationGroup {
        return BillingPresentationGroup.A_CONTROL
    }

    /**
     * Returning false signals there is no local state to clear.
     */
    override fun clearTestState(): Boolean {
        return false
    }

    enum class BillingPresentationGroup(private val groupName: String) : ExperimentGroup {
        /**
         * The group name strings must match the configured test groups exactly.
         */
        A_CONTROL("A_Control"),
        B_MONTHLY_ONLY("B_Monthly_Only"),
        C_ANNUAL_MONTHLY("C_Annual_And_Monthly");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {
        /**
         * @return true if billing presentation is set to Annual and Monthly otherwise false
         */
        @JvmStatic
        fun showAnnualAndMonthly(): Boolean = isAnnualAndMonthly

        /**
         * @return true if billing presentation is set to Monthly only otherwise false
         */
        @JvmStatic
        fun showMonthly(): Boolean = isMonthlyOnly

        /**
         * Each getter does a fresh lookup that skips the cache, so repeated calls can reread the
         * group.
         */
        val isAnnualAndMonthly: Boolean
            get() = TestGroups.getEnabledTestGroupNonNull<BillingPresentationGroup>(GtmExperiment.BILLING_PRESENTATION) == BillingPresentationGroup.C_ANNUAL_MONTHLY

        /**
         * A_CONTROL and a null result both make this and isAnnualAndMonthly false.
         */
        val isMonthlyOnly: Boolean
            get() = TestGroups.getEnabledTestGroupNonNull<BillingPresentationGroup>(GtmExperiment.BILLING_PRESENTATION) == BillingPresentationGroup.B_MONTHLY_ONLY
    }


}
