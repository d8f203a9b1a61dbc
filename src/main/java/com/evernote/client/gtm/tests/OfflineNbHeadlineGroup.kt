/*
 * Groups offered by OfflineNbHeadlineExperiment, whose default is A_CONTROL.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

enum class OfflineNbHeadlineGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_HEADLINE_COPY("B_HeadlineCopy")
}
