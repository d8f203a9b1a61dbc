/*
 * Lists the two experiment groups, each carrying the group name string exposed through
 * ExperimentGroup.
 */
package app.experiment.interstitial

import com.evernote.android.experiment.ExperimentGroup

enum class TwoButtonGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_CONDENSED_BILLING_PICKER("B_Condensed_Billing_Picker")
}
