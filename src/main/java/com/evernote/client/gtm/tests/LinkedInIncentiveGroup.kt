package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

/**
 * Experiment groups for the business card free trial experiment.
 */
enum class LinkedInIncentiveGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_NO_LINKED_IN("B_No_LinkedIn"),
    C_SHOW_INCENTIVE_NO_LINKED_IN("C_Show_Incentive_No_LinkedIn")
}
