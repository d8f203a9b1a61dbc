/*
 * Defines a test whose enabled group is B_TIMEOUT unless an override is allowed and set. The
 * chosen name is persisted in the registration allocation preference, and clearTestState wipes
 * that preference.
 */
package com.evernote.client.gtm.tests

import android.text.TextUtils
import com.evernote.PreferenceRegistry
import com.evernote.client.gtm.GtmExperiment

class RegAllocationTimeoutExperiment :
    BaseGroupTest<RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup>(
        GtmExperiment.REGISTRATION_ALLOCATION_TIMEOUT,
        RegAllocationTimeoutGroup::class.java
    ) {
    companion object {}

    enum class RegAllocationTimeoutGroup(private val mGroupName: String) : ExperimentGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT("B_Timeout");

        override fun getGroupName(): String = mGroupName
    }

    override fun getDefaultGroup(): RegAllocationTimeoutGroup = RegAllocationTimeoutGroup.A_CONTROL

    /**
     * A non-empty override name is converted through groupNameToGroup. Otherwise the result is
     * always B_TIMEOUT, whatever is stored.
     */
    override fun getEnabledTestGroup(allowOverrides: Boolean): RegAllocationTimeoutGroup {
        if (allowOverrides) {
            //
            // An override group takes precedence when one is set
            //
            val experiment = overrideGroup
            if (!TextUtils.isEmpty(experiment)) {
                return groupNameToGroup(experiment!!)
            }
        }
        val group = RegAllocationTimeoutGroup.B_TIMEOUT

        //Check to see if they've been allocated for group already
        val regAllocationGroupPref = PreferenceRegistry.registrationAllocationGroup
        val regRetryGroupName = regAllocationGroupPref.get()
        // Returns early without writing when the stored name already equals "B_Timeout".
        if (regRetryGroupName.isNotEmpty() && group.groupName == regAllocationGroupPref.get()) {
            return group
        }

        // Any other stored value, such as "A_Control" or an empty string, is overwritten with
        // "B_Timeout" before returning.
        regAllocationGroupPref.set(group.groupName)
        return group
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    /**
     * Clearing the preference means the next getEnabledTestGroup call without an override writes
     * "B_Timeout" again.
     */
    override fun clearTestState(): Boolean {
        // Reset the stored registration allocation group
        PreferenceRegistry.registrationAllocationGroup.clear()
        return true
    }
}
