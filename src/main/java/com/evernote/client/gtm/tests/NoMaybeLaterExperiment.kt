/*
 * Defines the no-maybe-later experiment, eligible only where FirstNoteReminderTest.showMessage()
 * returns true, with A_CONTROL as the default group and nothing cleared.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment

class NoMaybeLaterExperiment :
    BaseGroupTest<NoMaybeLaterExperiment.NoMaybeLaterGroup>(
        GtmExperiment.NO_MAYBE_LATER_EXPERIMENT,
        NoMaybeLaterGroup::class.java
    ) {

    /**
     * Ties eligibility to another test's outcome; excluded devices are reported as A_CONTROL by
     * TestGroups.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return FirstNoteReminderTest.showMessage()
    }

    override fun getDefaultGroup(): NoMaybeLaterGroup {
        return NoMaybeLaterGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    enum class NoMaybeLaterGroup(private val groupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_NO_MAYBE_LATER("B_NoMaybeLater");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object
}
