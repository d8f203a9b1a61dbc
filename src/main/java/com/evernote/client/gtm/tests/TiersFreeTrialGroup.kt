package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

/**
 * Groups offered by TiersFreeTrialExperiment; A_CONTROL is the default, and the other two are
 * variants.
 */
enum class TiersFreeTrialGroup(override val groupName: String): ExperimentGroup {
    A_CONTROL("A_Control"),
    B_MONTHLY("B_7dFTMonthly"),
    C_ANNUALLY("C_7dFTAnnual")
}
