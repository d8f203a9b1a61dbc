/*
 * Defines the global free-trial experiment, limited to non-paying accounts that synced recently.
 * Its B_FREE_TRIAL result gates other experiments, such as FreeTrialPlacementWithBasicExperiment,
 * which include a device only when that group is on.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.AccountUtils
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups
import com.evernote.util.Global

class FreeTrialGlobalExperiment :
    BaseGroupTest<FreeTrialGlobalExperiment.FreeTrialGlobalGroup>(
        GtmExperiment.FREE_TRIALS_GLOBAL,
        FreeTrialGlobalGroup::class.java
    ) {

    /**
     * Both conditions are required: a paying current account, or an account that has not synced
     * recently, is excluded and gets A_CONTROL.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return !BaseGroupTest.isPayingCurrentAccount() &&
            AccountUtils.isRecentlySynced(Global.accountManager().account)
    }

    override fun getDefaultGroup(): FreeTrialGlobalGroup {
        return FreeTrialGlobalGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    enum class FreeTrialGlobalGroup(private val groupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_FREE_TRIAL("B_Free_Trial");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {

        /**
         * @return true if free trial is enabled otherwise false
         */
        @JvmStatic
        fun shouldShowFreeTrials(): Boolean = isFreeTrialEnabled

        /**
         * Visible from Java through shouldShowFreeTrials; the result is re-resolved on every read.
         */
        val isFreeTrialEnabled: Boolean
            get() = TestGroups.getEnabledTestGroupNonNull<FreeTrialGlobalGroup>(GtmExperiment.FREE_TRIALS_GLOBAL) == FreeTrialGlobalGroup.B_FREE_TRIAL
    }
}
