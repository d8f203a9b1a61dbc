package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

/** Experimental groups for DRDNOTE-30231: blue "Save" text */
enum class BlueSaveTextGroup(override val groupName: String) : ExperimentGroup {
    /**
     * Group names must match the values served by remote config.
     */
    A_CONTROL("A_Control"),
    B_BLUE_TEXT("B_BlueSaveText")
}
