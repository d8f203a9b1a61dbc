/*
 * Defines the formatting bar experiment: all devices are eligible, A_CONTROL is the default group,
 * and clearTestState reports that nothing was cleared.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class FormattingBarExperiment :
    BaseGroupTest<FormattingBarExperiment.FormattingBarGroup>(
        GtmExperiment.FORMATTING_BAR_EXPERIMENT,
        FormattingBarGroup::class.java
    ) {

    override fun getDefaultGroup(): FormattingBarGroup {
        return FormattingBarGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    /**
     * Returning true here means lookups never take the excluded-device branch in TestGroups.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class FormattingBarGroup(private val groupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_NEW_FORMATTING_BAR("B_NewFormattingBar");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {

        /**
         * Reads the group afresh on each access through TestGroups, which substitutes A_CONTROL
         * when none resolves, so only B_NEW_FORMATTING_BAR yields true.
         */
        val isNewFormattingBar: Boolean
            get() {
                val group: FormattingBarGroup? =
                    TestGroups.getEnabledTestGroupNonNull(GtmExperiment.FORMATTING_BAR_EXPERIMENT)
                return group == FormattingBarGroup.B_NEW_FORMATTING_BAR
            }
    }
}
