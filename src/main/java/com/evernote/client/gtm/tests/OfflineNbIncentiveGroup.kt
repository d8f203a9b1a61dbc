/*
 * Groups offered by OfflineNbIncentiveExperiment, which defaults to A_CONTROL.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

enum class OfflineNbIncentiveGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_FREE_TRIAL("B_Free_Trial")
}
