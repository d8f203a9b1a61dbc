/*
 * Defines where the free trial appears relative to FLE and whether Basic is offered, for devices
 * already in the free-trial group of FreeTrialGlobalExperiment. Each companion helper resolves the
 * group afresh and tests it against a subset of the five groups. B and C place the trial after
 * FLE, while D and E place it before. C and E offer Basic.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class FreeTrialPlacementWithBasicExperiment :
    BaseGroupTest<FreeTrialPlacementWithBasicExperiment.FreeTrialPlacementWithBasicGroup>(
        GtmExperiment.FREE_TRIALS_WITH_BASIC,
        FreeTrialPlacementWithBasicGroup::class.java
    ) {

    /**
     * Nests this experiment inside the global one, so devices without B_FREE_TRIAL get A_CONTROL
     * here too.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return FreeTrialGlobalExperiment.isFreeTrialEnabled // only include users in the free trial global experiment
    }

    override fun getDefaultGroup(): FreeTrialPlacementWithBasicGroup {
        return FreeTrialPlacementWithBasicGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    enum class FreeTrialPlacementWithBasicGroup(private val groupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_FLE_FT_NO_BASIC("B_FLE_FT_NoBasic"),
        C_FLE_FT_BASIC("C_FLE_FT_Basic"),
        D_FT_FIRST_NO_BASIC("D_FTFirst_NoBasic"),
        E_FT_FIRST_BASIC("E_FTFirst_Basic");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {

        /**
         * Also true for excluded devices, since they are given A_CONTROL as their default.
         */
        @JvmStatic
        val isControl: Boolean
            get() = TestGroups.getEnabledTestGroupNonNull<FreeTrialPlacementWithBasicGroup>(GtmExperiment.FREE_TRIALS_WITH_BASIC) ==
                FreeTrialPlacementWithBasicGroup.A_CONTROL

        /**
         * Example: C_FLE_FT_BASIC gives true here, false from showFreeTrialBeforeFle, and true
         * from isFreeTrialWithBasic.
         */
        @JvmStatic
        fun showFreeTrialAfterFle(): Boolean {
            val group: FreeTrialPlacementWithBasicGroup? = TestGroups.getEnabledTestGroupNonNull(
                GtmExperiment.FREE_TRIALS_WITH_BASIC
            )
            return group == FreeTrialPlacementWithBasicGroup.B_FLE_FT_NO_BASIC ||
                group == FreeTrialPlacementWithBasicGroup.C_FLE_FT_BASIC
        }

        /**
         * A_CONTROL and the after-FLE groups return false, so both placement helpers can be false
         * but never both true.
         */
        @JvmStatic
        fun showFreeTrialBeforeFle(): Boolean {
            val group: FreeTrialPlacementWithBasicGroup? = TestGroups.getEnabledTestGroupNonNull(
                GtmExperiment.FREE_TRIALS_WITH_BASIC
            )
            return group == FreeTrialPlacementWithBasicGroup.D_FT_FIRST_NO_BASIC ||
                group == FreeTrialPlacementWithBasicGroup.E_FT_FIRST_BASIC
        }

        /**
         * @return true if the enabled group is one of the groups offering Basic
         */
        @JvmStatic
        fun showContinueWithBasic(): Boolean = isFreeTrialWithBasic

        /**
         * Independent of placement: true for C and E whichever side of FLE the trial sits.
         */
        val isFreeTrialWithBasic: Boolean
            get() {
                val group: FreeTrialPlacementWithBasicGroup? = TestGroups.getEnabledTestGroupNonNull(
                    GtmExperiment.FREE_TRIALS_WITH_BASIC
                )
                return group == FreeTrialPlacementWithBasicGroup.C_FLE_FT_BASIC ||
                    group == FreeTrialPlacementWithBasicGroup.E_FT_FIRST_BASIC
            }
    }
}
