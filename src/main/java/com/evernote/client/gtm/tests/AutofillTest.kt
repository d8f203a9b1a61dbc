/*
 * Defines the autofill experiment, with every device eligible and A_CONTROL as the default group;
 * clearTestState reports that nothing was cleared.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups

class AutofillTest :
    BaseGroupTest<AutofillTest.AutofillGroup>(GtmExperiment.AUTOFILL_EXPERIMENT, AutofillGroup::class.java) {

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class AutofillGroup(private val mGroupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_AUTOFILL("B_Autofill");

        override fun getGroupName(): String {
            return mGroupName
        }
    }

    override fun getDefaultGroup(): AutofillGroup {
        return AutofillGroup.A_CONTROL
    }

    companion object {

        /**
         * True only when the resolved group is B_AUTOFILL; a missing group falls back to A_CONTROL
         * and reads false.
         */
        val isAutofillEnabled: Boolean
            get() = TestGroups.getEnabledTestGroupNonNull<AutofillGroup>(GtmExperiment.AUTOFILL_EXPERIMENT) == AutofillGroup.B_AUTOFILL
    }

    override fun clearTestState(): Boolean {
        return false
    }

}
